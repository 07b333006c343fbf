/*
 * Builds the personal settings screen, which covers the user row, language spinner, cache
 * cleaning, general settings link, auto-login switch and logout. initData inflates the layout and
 * calls initViews33, then refreshAutoLoginState, which needs the views and the preferences field
 * that initViews33 sets. Clicks on views registered with this activity arrive in onViewClick,
 * which opens other activities, shows the cache dialog or starts logout. Language and auto-login
 * choices are kept in PreferenceStore under "is_language_auto" and "is_aoto_login". OnFunSDKResult
 * fills the user name from SDK replies.
 */
package com.mobile.myeye.mainpage.personalcenter.personalsetting.menu.view;

import app.device.PasswordManager;
import app.device2.DeviceManager;
import app.base.BaseActivity;
import app.util.AppUtils;
import app.util.PreferenceStore;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.Cache;
import com.alibaba.fastjson.JSON;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.activity.LoginPageActivity;
import com.mobile.myeye.activity.UserManagerActivity;
import com.mobile.myeye.entity.NewUser;
import com.mobile.myeye.entity.User;
import com.mobile.myeye.fragment.DevUpdateTypeFragment;
import com.mobile.myeye.mainpage.personalcenter.personalsetting.menu.GeneralSettingActivity;
import com.mobile.myeye.mainpage.personalcenter.personalsetting.menu.entity.UserInfoBean;
import com.mobile.myeye.view.sweetAlert.SweetAlertDialog;
import com.taba.cctvpro.R;
import com.ui.controls.ListSelectItem;

//个人设置页面
public class PersonalSettingActivity extends BaseActivity {

    private ListSelectItem userItem,languageItem,cacheItem,complexSettingItem,autoLoginItem;
    private ImageView backButton;
    private TextView saveText,titleText;
    private Button logoutButton;
    private DevUpdateTypeFragment mDevUpdateFrag;
    private Spinner languageSpinner;
    private ArrayAdapter<CharSequence> languageAdapter;
    private PreferenceStore preferences;

    @Override
    public void onBackPressed() {
        // While the update-type fragment is visible, Back only removes that fragment and keeps
        // this screen open; otherwise the default Back handling runs.
        if (mDevUpdateFrag != null && mDevUpdateFrag.isVisible()) {
            getFragmentManager().beginTransaction().remove(mDevUpdateFrag).commit();
            return;
        }
        super.onBackPressed();
    }

    /**
     * 页面数据初始化
     */
    @Override
    public void initData(Bundle bundle) {

        //设置页面
        setContentView(R.layout.activity_personal_setting);
        listenersEnabled=false;
        // initViews33 must come first, because refreshAutoLoginState writes to userItem and
        // autoLoginItem and reads the preferences field assigned there.
        initViews33();
        loadData();
        refreshAutoLoginState();
    }

    private void loadData() {
    }

    private void initViews33() {
       // This one store is shared by the language listener, updateAutoLogin and
       // refreshAutoLoginState, so it must be set before any of them runs.
       preferences=PreferenceStore.getInstance(PersonalSettingActivity.this);
        // 用户名
        userItem= (ListSelectItem) findViewById(R.id.lsi_personal_user);
        userItem.setOnClickListener(this);
        userItem.setRightText("");
        userItem.setTitle(FunSDK.TS("user_manager"));
        userItem.setRightTextColor(R.color.black);


        // 语言选择设置界面
        languageItem =  (ListSelectItem) findViewById(R.id.lsi_personal_language);
        languageItem.setOnClickListener(this);
        languageItem.setRightTextColor(R.color.black);


        // 清除本地缓存
        cacheItem =  (ListSelectItem) findViewById(R.id.lsi_personal_clear_cache);
        cacheItem.setOnClickListener(this);
        cacheItem.setTitle(FunSDK.TS("Cache_Clean"));
        // The right text is whatever MyEyeApplication.getStorageKey returns, and
        // showClearCacheDialog reads it again after cleaning.
        cacheItem.setRightText(MyEyeApplication.getStorageKey());
        cacheItem.setRightTextColor(R.color.red_btn_bg_color);

        //返回按钮
        backButton = (ImageView) findViewById(R.id.iv_dev_video_setting_back_btn);
        backButton.setOnClickListener(this);

        complexSettingItem= (ListSelectItem) findViewById(R.id.lsi_personal_complex_setting);
        complexSettingItem.setOnClickListener(this);

        //保存按钮
        saveText= (TextView) findViewById(R.id.iv_dev_video_setting_save_btn);
        saveText.setVisibility(View.GONE);

        //退出按钮
        logoutButton= (Button) findViewById(R.id.btn_personal_setting_logout);
        logoutButton.setText(FunSDK.TS("Logout"));
        logoutButton.setOnClickListener(this);
        //设置标题
        titleText= (TextView) findViewById(R.id.tv_config_title);
        titleText.setText(FunSDK.TS("Settings"));
        autoLoginItem= (ListSelectItem) findViewById(R.id.lsi_personal_login);
        autoLoginItem.setTitle(FunSDK.TS("AutoLogin"));
        // Only the right-side control toggles auto-login; no click listener is set on the row
        // itself.
        autoLoginItem.setOnRightClick(autoLoginClickListener);


        // Entry order matters, because the spinner position is both the stored language index and
        // the value passed to AppUtils.setLanguage. Position 0 is the automatic entry and 14 is
        // the last of the 15 entries.
        languageAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_dropdown_item);
        languageAdapter.addAll(FunSDK.TS("Device_Stream_Auto"), FunSDK.TS("Chinese"),
                FunSDK.TS("Traditional_Chinese"), FunSDK.TS("English"), FunSDK.TS("Korean"),
                FunSDK.TS("Portuguese"), FunSDK.TS("French"), FunSDK.TS("Turkish"),
                FunSDK.TS("Spanish"),FunSDK.TS("Russian"), FunSDK.TS("Italian"),
                FunSDK.TS("German"),FunSDK.TS("Japanese"), FunSDK.TS("Vietnamese"),FunSDK.TS("Thai"));
        languageSpinner=(Spinner) findViewById(R.id.spinner_language_choice);
        languageSpinner.setAdapter(languageAdapter);
        int index = preferences.getInt("is_language_auto", 0);
        // A stored index outside the adapter, such as 20 or -1, falls back to 0, so setSelection
        // always receives a valid position.
        if (index < 0 || index >= languageAdapter.getCount()) {
            index = 0;
        }
        languageSpinner.setSelection(index, true);
        languageSpinner.setOnItemSelectedListener(languageSelectedListener);
    }

    private AdapterView.OnItemSelectedListener languageSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> arg0, View view, int pos, long id) {
            int languageIndex=preferences.getInt("is_language_auto",0);
            // Selecting the position that is already stored does nothing, so only a real change
            // saves the index and restarts the app.
            if (languageIndex != pos) {
                preferences.putInt("is_language_auto",pos);
                AppUtils.setLanguage(PersonalSettingActivity.this,pos,true);
                // Relaunches the app through its launcher intent with the task cleared, so every
                // screen is rebuilt under the new language. It also sets change_language in the
                // store bound to Cache.getContext() and then shuts down the SDK.
                Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PreferenceStore.getInstance(Cache.getContext()).putBoolean("change_language", true);
                startActivity(intent);
                FunSDK.MyUnInitNetSDK();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {

        }
    };

    private ListSelectItem.OnRightClickListener autoLoginClickListener = new ListSelectItem.OnRightClickListener(){
        @Override
        public void onItemClick(ListSelectItem listselectItem, View v) {
            updateAutoLogin();
        }
    };

    private void updateAutoLogin() {
        // Finds the local record by the name stored under user_username. With no match, only the
        // preference flag changes.
        NewUser user=NewUser.findByUserName(PreferenceStore.getInstance(getApplicationContext()).getString("user_username", ""));

        // With the right value at 1 and a stored true flag, the flag is set to false and the
        // PasswordManager password is copied back into the record. With any other right value, the
        // flag is set to true and the record's password becomes the encrypted empty string.
        if (autoLoginItem.getRightValue() ==1){
            Log.d("apple-select","open");
            boolean isAotoLogin=preferences.getBoolean("is_aoto_login",false);
            if (isAotoLogin){
                preferences.putBoolean("is_aoto_login",false);
                if (user!=null){
                    user.password = PasswordManager.getInstance(PersonalSettingActivity.this).getUserPassword(PersonalSettingActivity.this);
                    user.save();
                }
            }
        }else{
            Log.d("apple-select","close");
            preferences.putBoolean("is_aoto_login",true);
            if (user!=null){
                user.password = PasswordManager.getInstance(PersonalSettingActivity.this).encrypt("");
                user.save();
            }
        }
    }

    @Override
    public void onViewClick(int id) {
        // Only the ids listed here act; any other id, including the language row's, does nothing.
        switch (id){
            case R.id.lsi_personal_user:
                startActivity(new Intent(PersonalSettingActivity.this, UserManagerActivity.class));
                break;
            case R.id.iv_dev_video_setting_back_btn:
                finish();
                break;
            case R.id.lsi_personal_complex_setting:
                startActivity(new Intent(PersonalSettingActivity.this,GeneralSettingActivity.class));
                break;
            case R.id.lsi_personal_clear_cache://清除缓存
                showClearCacheDialog();
                break;
            case R.id.btn_personal_setting_logout:
                logout();
                break;
        }
    }

    private void logout() {
        final SharedPreferences prefs = getSharedPreferences("test", Context.MODE_PRIVATE);
        int d=prefs.getInt("Downloading",0);
        System.out.println("1downloading--->"+d);
        // Downloading in the "test" preferences file counts downloads in progress. Above 0 the
        // user must confirm first, because logging out stops the download service.
        if (d>0){
            new SweetAlertDialog(this).setTitleText(FunSDK.TS("Logout")).setContentText(FunSDK.TS("Download_Logout"))
                    .setConfirmText(FunSDK.TS("OK")).setCancelText(FunSDK.TS("Cancel")).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    stopDownloadService();
                    // Only the confirmed path clears the "test" file, which resets Downloading
                    // along with every other key in it.
                    prefs.edit().clear().commit();
                    returnToLogin();
                    sweetAlertDialog.dismiss();
                }
            }).show();
        }else {
            stopDownloadService();
            returnToLogin();
        }
    }

    public void returnToLogin(){
                    // The SDK shutdown runs on its own thread, so the steps below and the start of
                    // the login screen do not wait for it.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            FunSDK.MyUnInitNetSDK();
                        }
                    }).start();
                    Intent intent = new Intent(PersonalSettingActivity.this, LoginPageActivity.class);
                    intent.putExtra("LoginInSide",true);

                    // Blanks the password held by PasswordManager and the password in the matching
                    // User record. It then sets the login type to 0 before opening the login page
                    // with LoginInSide set to true.
                    PasswordManager.getInstance(PersonalSettingActivity.this).saveUserPassword(PersonalSettingActivity.this,"");
                    User user=User.findByUserName(PreferenceStore.getInstance(PersonalSettingActivity.this).getString("user_username", ""));
                    if (user!=null){
                        user.password="";
                        user.save();
                    }
                    DeviceManager.getInstance().getConfigs().setLoginType(0);
                    startActivity(intent);
                    finish();
    }

    private void refreshAutoLoginState() {
        // The user row is shown only for user-account logins, with its name taken from the
        // userName intent extra; other login types hide the row.
        if (DeviceManager.getInstance().getConfigs().isLoginByUser()){
            String userName=getIntent().getStringExtra("userName");
            userItem.setRightText(userName);
            userItem.setVisibility(View.VISIBLE);
        }else{
            userItem.setVisibility(View.GONE);
        }
        // A stored true flag maps to right image 0 and false to 1; updateAutoLogin reads the row's
        // right value against this mapping.
        if (preferences.getBoolean("is_aoto_login",false) ){
            Log.d("apple","open-2");
            autoLoginItem.setRightImage(0);
        }else {
            Log.d("apple","open-1");
            autoLoginItem.setRightImage(1);
        }
    }

    //点击 清理缓存时的对话框提示
    private void showClearCacheDialog() {
        AlertDialog.Builder buider = new AlertDialog.Builder(PersonalSettingActivity.this); //先得到构造器
        buider.setTitle(FunSDK.TS("Warm_prompt")); //设置标题
        buider.setMessage(FunSDK.TS("Clean_caches2")); //设置内容
        buider.setPositiveButton(FunSDK.TS("OK"), new DialogInterface.OnClickListener() { //设置确定按钮
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //清理缓存的方法
                MyEyeApplication.clearTempFiles();
                // The right text is read again so it reflects the state after clearTempFiles has
                // run.
                cacheItem.setRightText(MyEyeApplication.getStorageKey());
                Toast.makeText(getApplicationContext(), FunSDK.TS("Clean_cache_success"), Toast.LENGTH_SHORT).show();
            }
        }).setNegativeButton(FunSDK.TS("Cancel"), new DialogInterface.OnClickListener() {  //设置取消按钮
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        // Tapping outside the dialog dismisses it, the same as Cancel, and nothing is cleared.
        buider.setCancelable(true); //点击对话框以外的区域是否让对话框消失
        AlertDialog dialog = buider.create();
        dialog.show(); //显示对话框
    }

    @Override
    public int OnFunSDKResult(Message message, MsgContent msgContent) {
        // Messages with a negative arg1 are ignored, and every path returns 0.
        if (message.arg1<0){
            return 0;
        }
        switch (message.what){
            case 5049:
                // For message 5049, the JSON in msgContent.str is parsed into UserInfoBean and the
                // nested user name is shown in the user row.
                UserInfoBean bean = JSON.parseObject(msgContent.str, UserInfoBean.class);
                userItem.setRightText(bean.getUserInfo().getUserName());
                break;
        }
        return 0;
    }

    private void stopDownloadService() {
        try {
            ActivityManager manager = (ActivityManager) getApplicationContext()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            // Scans every running service, with Integer.MAX_VALUE as the limit, for the download
            // service's full class name. It stops the first match and ends the scan. A failed stop
            // is only logged and any other exception is printed, so logout carries on either way.
            for (ActivityManager.RunningServiceInfo service : manager
                    .getRunningServices(Integer.MAX_VALUE)) {
                String sName = service.service.getClassName();
                if(sName.equals("com.mobile.myeye.service.DownLoadService")) {
                    Intent i = new Intent();
                    i.setComponent(service.service);
                    try {
                        stopService(i);
                    }catch (Exception e){
                        Log.d("apple","stopDownLoadService失败");
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
