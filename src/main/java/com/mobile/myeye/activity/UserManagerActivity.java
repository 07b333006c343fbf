/*
 * Account management screen that lists actions in a ListView: change password, bind phone, bind
 * e-mail and cancel account. initData creates the row list and adapter and adds the password row
 * when the login is not third-party. It then asks FunSDK for the user info, and OnFunSDKResult
 * appends the bind rows and the cancel row once that reply arrives. Tapping a row either starts
 * the target screen for a result or, for cancellation, asks for confirmation and sends the
 * request. onActivityResult removes a bind row after the bind screen reports success.
 */
package com.mobile.myeye.activity;

import app.device.PasswordManager;
import app.base.BaseActivity;
import app.device2.DeviceManager;
import util.PhoneBindUtils;
import app.util.PreferenceStore;
import util.StringUtils2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.myeye.manager.userinfo.UserInfoManager;
import com.taba.cctvpro.R;

import permission.PermissionGrantChecker;
import ui.ErrorReporter;
import session.SdkSessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
Des Account Management activity, you can bind mobile phone or email, cancel the account, change the password.
*/
public class UserManagerActivity extends BaseActivity {
    /**
     * Rows backing the adapter: each map holds the shown label under "MoreId" and the screen to
     * open under "Class". It is created in initData, and every change to it must be followed by
     * notifyDataSetChanged.
     */
    public ArrayList<Map<String, Object>> list = null;
    public ListView listView;
    public SimpleAdapter adapter;

    /**
     * Set from the user info reply; an empty value means the phone or e-mail is not bound, which
     * decides whether a bind row is added.
     */
    public String phoneNumber = null;
    public String email = null;

    @Override
    public void onViewClick(int viewId) {
        // The back button is the only view this class registers, and any click finishes the
        // screen.
        finish();
    }

    @Override
    public void initViews() {
        findViewById(R.id.user_manager_back).setOnClickListener(this);
    }

    /**
     * @param Text:     Item name
     * @param resClass: click the jump Activity
     * @Title: addItem
     * @Description: add ListView item.
     */
    public void addItem(String Text, Class<?> resClass) {
        // Appends with no duplicate check; the caller must notify the adapter afterwards.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("MoreId", Text);
        map.put("Class", resClass);
        list.add(map);
    }

    /*
    Sets the adapter and the item click listener of the ListView
     */
    public void initListeners() {
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                Intent viewMessageIntent = new Intent();
                // handle the activity calling each jump
                HashMap<String, Object> item = (HashMap<String, Object>) getList(UserManagerActivity.this).get(arg2);
                if (item == null) return;
                Class class1 = (Class<?>) item.get("Class");
                if (class1 == null) return;
                // The cancel row never opens its screen directly; it shows a confirmation dialog
                // instead.
                if (class1.getSimpleName().equals("CancelAccountActivity")) {
                    AlertDialog.Builder customBuilder = new AlertDialog.Builder(
                            UserManagerActivity.this);
                    customBuilder.setTitle(FunSDK.TS("Warm_prompt"))
                            .setMessage(FunSDK.TS("If_Cancel_Account_Than_Delete_All_Devices"))
                            .setPositiveButton(FunSDK.TS("OK"), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only sends the request; the outcome arrives in
                                    // OnFunSDKResult as message 5075.
                                    FunSDK.SysCancellationAccount(allocHandle(), "", 0);

                                }
                            })

                            .setNegativeButton(FunSDK.TS("Cancel"), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }

                            }).setCancelable(true).create().show();
                } else {
                    // The bind screens are started with the codes 2 (phone) and 3 (e-mail) that
                    // onActivityResult checks; other rows with their position plus one.
                    viewMessageIntent.setClass(UserManagerActivity.this, class1);
                    // For example, a non-bind row at position 0 is started with code 1, which
                    // onActivityResult does not act on.
                    int requestCode = class1 == BindngPhoneActivity.class ? 2 : class1 == BindngEmailActivity.class ? 3 : arg2 + 1;
                    UserManagerActivity.this.startActivityForResult(viewMessageIntent, requestCode);
                }

            }
        });
    }

    /**
     * Returns the live list itself, so changes through it affect the adapter's data.
     */
    public static ArrayList getList(UserManagerActivity userManageractivity) {
        return userManageractivity.list;
    }

    /*
      Function Name OnFunSDKResult
      Param msg operator associated information
             param msgContent Operation information SDK returns
      Function Description Handles the results of the user info request and of the account cancellation
      */
    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // Replies with this result are dropped before the switch, whatever the message type.
        if (msg.arg1 == -214313) {
            return 0;
        }
        int result = msg.arg1;
        switch (msg.what) {
            // user info
            case 5049: {
                // On a negative result no bind or cancel rows are added, leaving at most the
                // password row.
                if (result >= 0) {
                    try {
                        JSONObject json = new JSONObject(msgContent.str);
                        Log.d("apple-user", json.toString());
                        JSONObject dataObject = json.getJSONObject("data");
                        // optString yields "" for a missing key, so each fallback key is read when
                        // the first key is absent or empty: "phone" then "mobile_phone", "mail"
                        // then "email".
                        phoneNumber = dataObject.optString("phone");
                        email = dataObject.optString("mail");
                        if (TextUtils.isEmpty(phoneNumber)) {
                            phoneNumber = dataObject.optString("mobile_phone");
                        }
                        if (TextUtils.isEmpty(email)) {
                            email = dataObject.optString("email");
                        }
                        // An address of word characters at this domain counts as unbound, so the
                        // bind-e-mail row is still offered.
                        if (email.matches("\\w+@vendor.example")) {
                            email = null;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    //显示绑定手机号码
                    if (PhoneBindUtils.isAvailable(this) && StringUtils2.isEmpty(phoneNumber) && PermissionGrantChecker.isGranted(this)) {
                        addItem(FunSDK.TS("bind_phoneNumber"), BindngPhoneActivity.class);
                    }
                    // The cancel row is appended after any bind rows, so it always ends up last.
                    if (StringUtils2.isEmpty(email)) {
                        addItem(FunSDK.TS("bind_email_address"), BindngEmailActivity.class);
                    }
                    addItem(FunSDK.TS("Cancel_Account"), CancelAccountActivity.class);
                    adapter.notifyDataSetChanged();
                }
                break;
            }
            // account cancellation
            case 5075: {
                if (result >= 0) {
                    Toast.makeText(UserManagerActivity.this, FunSDK.TS("Cancel_Account_Success"), Toast.LENGTH_SHORT).show();
                    // Releases the session and user info managers, then starts login with NEW_TASK
                    // and CLEAR_TASK so no earlier screen stays on the back stack.
                    SdkSessionManager.getInstance(getApplicationContext()).release();
                    UserInfoManager.getInstance(getApplicationContext()).release();
                    Intent intent = new Intent(UserManagerActivity.this, LoginPageActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    FunSDK.MyUnInitNetSDK();
                } else if (result == -604302) {
                    // For this result the cancel screen opens: "type" is true when the reply
                    // string contains "@", the string itself goes in "email", and the reply's seq
                    // becomes the request code.
                    Intent intent = new Intent();
                    intent.putExtra("type", !TextUtils.isEmpty(msgContent.str) && msgContent.str.contains("@"));
                    intent.putExtra("email", msgContent.str);
                    intent.setClass(UserManagerActivity.this, CancelAccountActivity.class);
                    UserManagerActivity.this.startActivityForResult(intent, msgContent.seq);
                } else if (result < 0) {
                    // Any other negative result is shown through ErrorReporter.
                    ErrorReporter.getInstance().showError(msg.what, msg.arg1, msgContent.str, false);
                }
                break;
            }
        }
        return 0;
    }

    @Override
    public void initData(Bundle bundle) {
        setContentView(R.layout.activity_user_manager);
        // The list and adapter must exist before addItem or initListeners run.
        list = new ArrayList<Map<String, Object>>();
        adapter = new SimpleAdapter(this, list,
                R.layout.more_list_items, new String[]{"MoreId"},
                new int[]{R.id.text});
        listView = (ListView) findViewById(R.id.user_manager_List);

        if (!isThirdPartyAccount()) {
            addItem(FunSDK.TS("Change_DEVPassword"), ModifyUserPwdActivity.class);
        }

        initListeners();

        if (isThirdPartyAccount()) {
            // Third-party logins request user info with empty credentials. Otherwise only login
            // type 1 sends the stored user name and password, so with no login no request is made
            // and no bind or cancel rows appear.
            FunSDK.SysGetUerInfo(allocHandle(), "", "", 0);

        } else {
            if (DeviceManager.getInstance().getConfigs().getLoginType() == 1) {
                String userName = PreferenceStore.getInstance(this).getString("user_username", "");
                String password = PasswordManager.getInstance(this).getUserPassword(this);
                FunSDK.SysGetUerInfo(allocHandle(), userName, password, 0);
            }
        }
    }

    /**
     * True only when logged in and the login type is not 1; a type 1 login returns false.
     */
    public final boolean isThirdPartyAccount() {
        return DeviceManager.getInstance().getConfigs().isLoggedIn()
                && DeviceManager.getInstance().getConfigs().getLoginType() != 1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //Bind phone number
        if (requestCode == 2 && resultCode == 1) {
            // A row is matched by the same translated label addItem used; result code 1 is the
            // only one treated as success.
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).get("MoreId").equals(FunSDK.TS("bind_phoneNumber"))) {
                    list.remove(i);
                }
            }
            adapter.notifyDataSetChanged();
        }
        //Bind email address
        if (requestCode == 3 && resultCode == 1) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).get("MoreId").equals(FunSDK.TS("bind_email_address"))) {
                    list.remove(i);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }
}
