/*
 * Collects login details and a display name for a device found by a network search, registers the
 * device through FunSDK, and returns it to the caller as an activity result. initData reads the
 * device's network config from the launching intent and builds the form. It then asks the device,
 * without logging in, for a random user; a usable answer switches the form so the user chooses a
 * new name and password. Submit takes one of three paths: change the random user, set an MD5
 * password on the admin account, or add the device directly. Each path sends an asynchronous SDK
 * request whose reply arrives in OnFunSDKResult, which builds the shared deviceInfo from the form,
 * adds the device or unlinks its accounts, and on a successful 5004 result sets result code 100
 * and closes.
 */
package com.mobile.myeye.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lib.ECONFIG;
import com.lib.FunSDK;
import com.lib.Mps.MpsClient;
import com.lib.MsgContent;
import com.lib.bean.HandleConfigData;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_CONFIG_NET_COMMON_V2;
import com.lib.sdk.struct.SDK_TimeZone;
import com.mobile.myeye.entity.WiFiDevice;
import com.taba.cctvpro.R;

import app.util.InputValidator;
import app.util.AppUtils;
import app.base.BaseActivity;
import app.device2.DeviceManager;
import util.DensityUtil;
import config.ByteConverter;
import ui.ErrorReporter;
import ui.dialog.LoadingDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;

public class AddDeviceBySearchActivity extends BaseActivity {
    public ImageView backButton;
    public EditText usernameEdit;
    public EditText passwordEdit;
    public EditText portEdit;
    public TextView usernameTips;
    public TextView passwordTips;
    public TextView pwdLevelView;
    public EditText deviceNameEdit;
    public Button submitButton;
    public Button returnButton;
    /**
     * Network config of the searched device, taken from the intent extra "obj". Its st_14_sSn
     * serial is the device id passed to every SDK request here, and it is the fallback display
     * name.
     */
    public SDK_CONFIG_NET_COMMON_V2 netConfig;
    /**
     * Rebuilt from scratch each time the form is turned into credentials. The 6001 and 5004 result
     * branches read it, so it must have been assembled before those results are handled.
     */
    public SDBDeviceInfo deviceInfo;
    /**
     * May be null; it is updated and saved only when linkType is 1.
     */
    public WiFiDevice wifiDevice;
    public int linkType;
    public Bundle intentBundle;
    /**
     * Read from "isAPConfig" with a default of false. When true, credential assembly unlinks all
     * accounts instead of adding the device, and every 5004 result also syncs the device clock.
     */
    public boolean isApConfig;

    /**
     * Set only when the GetRandomUser reply decrypts into at least three colon-separated parts;
     * both are sent back as RandomName and RandomPwd in the ChangeRandomUser request.
     */
    public String randomUserName;
    public String randomPassword;
    /**
     * Becomes true once both random values are non-empty, and from then on submit in mode 0 uses
     * the ChangeRandomUser path.
     */
    public boolean hasRandomUser;
    /**
     * Read from the intent extra "from", with a default of 0. In mode 0 the username is fixed to
     * admin and submit sets a password first; any other value adds the device directly with the
     * typed login.
     */
    public int fromMode = 0;

    /**
     * Static accessor the password TextWatcher uses to reach the field through the activity
     * instance.
     */
    public static EditText getPasswordEdit(AddDeviceBySearchActivity activity) {
        return activity.passwordEdit;
    }

    /**
     * Shows the loading dialog and sends GetRandomUser to the device by serial without logging in,
     * with a 10000 timeout. The reply comes back as result 5150 with ex.str "GetRandomUser", and
     * that branch dismisses the dialog.
     */
    public final void requestRandomUser() {
        LoadingDialog.init(this);
        LoadingDialog.show(FunSDK.TS("Waiting2"));
        FunSDK.DevConfigJsonNotLogin(this.allocHandle(),
                ByteConverter.bytesToString(netConfig.st_14_sSn),
                "GetRandomUser",
                null, 1660, -1, 0, 10000, 0);
    }

    /**
     * Sends two separate requests to the device: the time zone as minutes west of UTC, then the
     * phone's local wall-clock time through OPTimeSetting.
     */
    public final void syncDeviceTime(String sn) {
        SDK_TimeZone timeZone = new SDK_TimeZone();
        // Positive minutes west means the phone is behind UTC; see getTimeZoneOffset for the sign.
        timeZone.st_0_minuteswest = getTimeZoneOffset();
        FunSDK.DevSetConfig(this.allocHandle(), sn, ECONFIG.CFG_TIME_ZONE, ByteConverter.structToBytes(timeZone), -1, 5000, 0);
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        // The time string uses the default locale, formatted as yyyy-MM-dd HH:mm:ss, for example
        // 2000-01-02 13:04:05.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String currentTime = sdf.format(calendar.getTime());
        FunSDK.DevSetConfigByJson(this.allocHandle(), sn, "OPTimeSetting", HandleConfigData.getSendData("OPTimeSetting", "0x00000001", currentTime), -1, 5000, 0);
    }

    /**
     * Converts the raw zone offset into minutes west of UTC. Calendar.ZONE_OFFSET leaves out
     * daylight saving, so a summer offset is not included. Example for UTC+8: 28,800,000 ms gives
     * 8.0 hours, which gives -480. For UTC-5:30: -19,800,000 ms gives -5.5 hours, which gives 330.
     */
    public final int getTimeZoneOffset() {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        int offsetMillis = calendar.get(Calendar.ZONE_OFFSET);
        // The float casts force floating-point division, so half-hour zones keep their fraction
        // (5.5, not 5).
        float offsetHours = (float) ((float) offsetMillis / 60.0 / 60.0 / 1000.0);
        float offsetMinutes = -offsetHours * 60.0F;
        // The int cast truncates toward zero; whole-minute zones come out exact.
        return (int) offsetMinutes;
    }

    /**
     * Handles every SDK reply for handles this activity allocated, choosing the branch by
     * msg.what. msg.arg1 >= 0 means success and a negative value is an error code for
     * ErrorReporter. The method always returns 0.
     */
    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        String username;
        switch (msg.what) {
            // Adds the device using the struct built earlier, with an option string that includes
            // delOth=true; in AP mode this branch is the only place the device gets added. It then
            // stores the login locally under the serial.
            case 6001: {
                FunSDK.SysAddDevice(this.allocHandle(),
                        ByteConverter.structToBytes(deviceInfo), "ma=true&ext=just_test_ext&delOth=true", "", 0);
                FunSDK.DevSetLocalPwd(
                        ByteConverter.bytesToString(deviceInfo.st_0_Devmac),
                        ByteConverter.bytesToString(deviceInfo.st_4_loginName),
                        ByteConverter.bytesToString(deviceInfo.st_5_loginPsw));
                // The update broadcast goes out only when the DeviceManager configs are enabled.
                // Listeners receive the serial as "device_sn" and a flag of 0.
                if (DeviceManager.getInstance().getConfigs().isEnabled()) {
                    Intent intent = new Intent("com.mobile.myeye.update_device");
                    intent.putExtra("device_sn",
                            ByteConverter.bytesToString(deviceInfo.st_0_Devmac));
                    intent.putExtra("device_update_flag", 0);
                    sendBroadcast(intent);
                }
                break;
            }
            case 5004: {
                // In AP mode the clock is synced on every 5004 result, before arg1 is checked, so
                // it is also sent when the result is a failure.
                if (isApConfig) {
                    syncDeviceTime(ByteConverter.bytesToString(deviceInfo.st_0_Devmac));
                }
                if (msg.arg1 >= 0) {
                    LoadingDialog.dismiss();
                    // The Wi-Fi record is tied to the device serial and saved only for linkType 1
                    // with a record present.
                    if (linkType == 1 && wifiDevice != null) {

                        wifiDevice.sn = ByteConverter.bytesToString(deviceInfo.st_0_Devmac);
                        wifiDevice.save();
                    }

                    Toast.makeText(AddDeviceBySearchActivity.this, FunSDK.TS("Add_dev_s"), Toast.LENGTH_SHORT).show();

                    // The caller receives the whole deviceInfo, serialized under "deviceInfo",
                    // with result code 100.
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("deviceInfo", deviceInfo);
                    intent.putExtras(bundle);
                    setResult(100, intent); // 设置结果码为100
                    finish();

                    // finish() only schedules the activity's end, so this call still runs after
                    // it.
                    FunSDK.DevStopAPConfig();
                } else {
                    LoadingDialog.dismiss();
                    // Failure closes the dialog and passes the result code, error value and ex.str
                    // to ErrorReporter, which shows nothing extra here because the last argument
                    // is false.
                    ErrorReporter.getInstance().report(msg.what, msg.arg1, ex.str, false);
                }
                break;
            }
            case 5150: {
                // Two different commands reply with code 5150; ex.str holds the command name that
                // tells them apart.
                if (ex.str.equals("GetRandomUser")) {
                    // Every GetRandomUser result, success or failure, closes the loading dialog
                    // shown by requestRandomUser.
                    LoadingDialog.dismiss();
                    if (msg.arg1 >= 0) {

                        // The payload is expected to look like {"GetRandomUser":{"Info":"..."}}.
                        // Info is encrypted and is decrypted with the device serial.
                        String userPwdJson = ByteConverter.bytesToString(ex.pData);
                        Log.i("zx== 获取随机用户名密码", "OnFunSDKResult: " + userPwdJson);
                        if (!DensityUtil.isEmpty(userPwdJson)) {
                            // 获取随机用户名密码
                            com.alibaba.fastjson.JSONObject jsonObject = null;
                            jsonObject = JSON.parseObject(userPwdJson);
                            if (jsonObject != null) {
                                com.alibaba.fastjson.JSONObject getRandomUser = jsonObject.getJSONObject("GetRandomUser");
                                if (getRandomUser != null) {
                                    String encInfo = getRandomUser.getString("Info");
                                    String decInfo = FunSDK.DecDevRandomUserInfo(ByteConverter.bytesToString(netConfig.st_14_sSn), encInfo);
                                    if (!DensityUtil.isEmpty(decInfo)) {
                                        // The decrypted text is split on colons: part 1 gives the
                                        // name and part 2 gives the password, and part 0 is not
                                        // used. Example: "a:abcd12:12345678" gives the name "abcd"
                                        // (first 4 characters) and the password "123456" (first
                                        // 6).
                                        String userPwdStr[] = decInfo.split(":");
                                        if (userPwdStr.length >= 3) {
                                            randomUserName = userPwdStr[1].substring(0, 4);
                                            randomPassword = userPwdStr[2].substring(0, 6);
                                        }
                                        // With both values present the form switches to
                                        // random-user mode: new hints, the username cleared and
                                        // made editable, and the username tip shown. Otherwise the
                                        // form stays as initData left it.
                                        if (!TextUtils.isEmpty(randomUserName) && !TextUtils.isEmpty(randomPassword)) {
                                            hasRandomUser = true;
                                            usernameEdit.setHint(FunSDK.TS("TR_Set_Dev_User_Tip"));
                                            passwordEdit.setHint(FunSDK.TS("TR_Set_Dev_Pwd_Tip"));
                                            usernameEdit.setText(null);
                                            usernameEdit.setEnabled(true);
                                            usernameTips.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else if (ex.str.equals("ChangeRandomUser")) {
                    // On success the form is turned into deviceInfo. The loading dialog from
                    // submit stays up; it is dismissed in the 5004 branch.
                    if (msg.arg1 >= 0) {
                        deviceInfo = new SDBDeviceInfo();

                        username = usernameEdit.getText().toString().trim();
                        // Reserved names are rejected: "default" and "guest" in any letter case,
                        // and "666666" exactly. A blank name passes this check.
                        if (!AppUtils.isBlank(username) &&
                                ("default".equals(username.toLowerCase())
                                        || "666666".equals(username)
                                        || "guest".equals(username.toLowerCase()))) {
                            usernameEdit.setError(FunSDK.TS("UserName_illegal"));
                        } else {
                            String port = portEdit.getText().toString();
                            // A blank username falls back to "admin" and a blank password becomes
                            // the empty string. The value stored is the raw field text, not the
                            // trimmed text checked above.
                            String userName = AppUtils.isBlank(usernameEdit.getText().toString())
                                    ? "admin" : usernameEdit.getText().toString();
                            String password = (AppUtils.isBlank(passwordEdit.getText().toString()))
                                    ? "" : passwordEdit.getText().toString();
                            String deviceName = getStringValue(R.id.et_device_sn_name);
                            // Any name AppUtils.isValidText rejects is replaced by the device
                            // serial.
                            if (!AppUtils.isValidText(deviceName)) {
                                deviceName = ByteConverter.bytesToString(netConfig.st_14_sSn);
                            }
                            ByteConverter.stringToBytes(deviceInfo.st_1_Devname, deviceName);
                            // Devmac holds the serial, and every later call uses it as the device
                            // id.
                            ByteConverter.copyBytes(deviceInfo.st_0_Devmac, netConfig.st_14_sSn);
                            // Only numeric text is parsed. Text that fails to parse, such as a
                            // number too large for an int, and any non-numeric or empty text all
                            // give port 0. initData hides the port row.
                            if (AppUtils.isValidText(port) && AppUtils.isNumeric(port)) {
                                try {
                                    deviceInfo.st_6_nDMZTcpPort = Integer.parseInt(port);
                                } catch (Exception e) {
                                    deviceInfo.st_6_nDMZTcpPort = 0;
                                }
                            } else {
                                deviceInfo.st_6_nDMZTcpPort = 0;
                            }
                            // The device type comes from the search config, and the entry is
                            // marked online before it is stored.
                            deviceInfo.st_7_nType = netConfig.st_15_DeviceType;
                            deviceInfo.isOnline = true;
                            ByteConverter.stringToBytes(deviceInfo.st_4_loginName, userName);
                            ByteConverter.stringToBytes(deviceInfo.st_5_loginPsw, password);
                            // In AP mode no add is sent here: the request unlinks all accounts of
                            // the device, and the add happens only in the 6001 branch.
                            if (isApConfig) {
                                MpsClient.UnlinkAllAccountsOfDev(
                                        this.allocHandle(),
                                        ByteConverter.bytesToString(deviceInfo.st_0_Devmac),
                                        0);
                            } else {
                                // Without AP mode the device is added at once with no options, and
                                // its login is stored locally.
                                FunSDK.SysAddDevice(this.allocHandle(),
                                        ByteConverter.structToBytes(deviceInfo), "", "", 0);
                                FunSDK.DevSetLocalPwd(
                                        ByteConverter.bytesToString(deviceInfo.st_0_Devmac),
                                        ByteConverter.bytesToString(deviceInfo.st_4_loginName),
                                        ByteConverter.bytesToString(deviceInfo.st_5_loginPsw));
                                if (DeviceManager.getInstance().getConfigs().isEnabled()) {
                                    Intent intent = new Intent("com.mobile.myeye.update_device");
                                    intent.putExtra("device_sn",
                                            ByteConverter.bytesToString(deviceInfo.st_0_Devmac));
                                    intent.putExtra("device_update_flag", 0);
                                    sendBroadcast(intent);
                                }
                            }
                        }
                    } else {
                        // Failure closes the dialog opened by submit and reports the error.
                        LoadingDialog.dismiss();
                        ErrorReporter.getInstance().report(msg.what, msg.arg1, ex.str, false);
                    }
                }
                break;
            }
            case 5129: {
                // Failures are reported whatever arg3 holds, but success is acted on only for the
                // request tagged 1488.
                if (msg.arg1 >= 0) {
                    // 1488 marks the password change sent from the submit button
                    if (ex.arg3 == 1488) {
                        // Same credential assembly as the ChangeRandomUser branch, so any change
                        // to the rules must be made in both places and in the direct-add path of
                        // onViewClick.
                        deviceInfo = new SDBDeviceInfo();

                        username = usernameEdit.getText().toString().trim();
                        // Reserved names are refused here too. The password has already been
                        // changed on the device at this point; only the registration is skipped.
                        if (!AppUtils.isBlank(username) &&
                                ("default".equals(username.toLowerCase())
                                        || "666666".equals(username)
                                        || "guest".equals(username.toLowerCase()))) {
                            usernameEdit.setError(FunSDK.TS("UserName_illegal"));
                        } else {
                            String port = portEdit.getText().toString();
                            String userName = AppUtils.isBlank(usernameEdit.getText().toString())
                                    ? "admin" : usernameEdit.getText().toString();
                            String password = (AppUtils.isBlank(passwordEdit.getText().toString()))
                                    ? "" : passwordEdit.getText().toString();
                            String deviceName = getStringValue(R.id.et_device_sn_name);
                            if (!AppUtils.isValidText(deviceName)) {
                                deviceName = ByteConverter.bytesToString(netConfig.st_14_sSn);
                            }
                            ByteConverter.stringToBytes(deviceInfo.st_1_Devname, deviceName);
                            ByteConverter.copyBytes(deviceInfo.st_0_Devmac, netConfig.st_14_sSn);
                            if (AppUtils.isValidText(port) && AppUtils.isNumeric(port)) {
                                try {
                                    deviceInfo.st_6_nDMZTcpPort = Integer.parseInt(port);
                                } catch (Exception e) {
                                    deviceInfo.st_6_nDMZTcpPort = 0;
                                }
                            } else {
                                deviceInfo.st_6_nDMZTcpPort = 0;
                            }
                            deviceInfo.st_7_nType = netConfig.st_15_DeviceType;
                            deviceInfo.isOnline = true;
                            ByteConverter.stringToBytes(deviceInfo.st_4_loginName, userName);
                            ByteConverter.stringToBytes(deviceInfo.st_5_loginPsw, password);
                            // AP mode unlinks first; otherwise the device is added and the login
                            // stored right away.
                            if (isApConfig) {
                                MpsClient.UnlinkAllAccountsOfDev(
                                        this.allocHandle(),
                                        ByteConverter.bytesToString(deviceInfo.st_0_Devmac),
                                        0);
                            } else {
                                FunSDK.SysAddDevice(this.allocHandle(),
                                        ByteConverter.structToBytes(deviceInfo), "", "", 0);
                                FunSDK.DevSetLocalPwd(
                                        ByteConverter.bytesToString(deviceInfo.st_0_Devmac),
                                        ByteConverter.bytesToString(deviceInfo.st_4_loginName),
                                        ByteConverter.bytesToString(deviceInfo.st_5_loginPsw));
                                if (DeviceManager.getInstance().getConfigs().isEnabled()) {
                                    Intent intent = new Intent("com.mobile.myeye.update_device");
                                    intent.putExtra("device_sn",
                                            ByteConverter.bytesToString(deviceInfo.st_0_Devmac));
                                    intent.putExtra("device_update_flag", 0);
                                    sendBroadcast(intent);
                                }
                            }
                        }

                    }
                } else {
                    // Closes the dialog shown by the password submit and reports the error code.
                    LoadingDialog.dismiss();
                    ErrorReporter.getInstance().report(msg.what, msg.arg1, ex.str, false);
                }
                break;
            }
            default:
                break;
        }
        return 0;
    }

    /**
     * Back and return both close the screen. Submit first chooses by fromMode and then, in mode 0,
     * by whether a random user was received.
     */
    @Override
    public void onViewClick(int viewResId) {
        String username;
        String mUserName;

        if (viewResId == R.id.iv_back_btn || viewResId == R.id.return_btn) {
            finish();
        } else if (viewResId == R.id.submit_btn) {
            if (fromMode == 0) {
                // Random-user path: the name must be non-blank, pass InputValidator.checkUsername
                // and differ from the password, and the password must pass isValidPassword8to64.
                // Each failed check shows a toast and sends nothing.
                if (hasRandomUser) {
                    username = usernameEdit.getText().toString().trim();
                    String passwd = passwordEdit.getText().toString().trim();
                    if (AppUtils.isBlank(username)) {
                        Toast.makeText(this, FunSDK.TS("TR_Set_Dev_User_Not_Empty"), Toast.LENGTH_SHORT).show();
                    } else {
                        if (!InputValidator.checkUsername(this, username)) {
                            return;
                        }
                        if (passwd.equals(username)) {
                            Toast.makeText(AddDeviceBySearchActivity.this, FunSDK.TS("TR_Pwd_Same_Username"), Toast.LENGTH_SHORT).show();
                        } else {
                            if (!InputValidator.isValidPassword8to64(passwd)) {
                                Toast.makeText(AddDeviceBySearchActivity.this, FunSDK.TS("TR_Dev_Pwd_Edit_Error"), Toast.LENGTH_SHORT).show();
                            } else {
                                // The shared loading dialog is bound again when it has no activity
                                // or its activity is finishing. It is made non-cancelable so the
                                // wait cannot be dismissed.
                                if (LoadingDialog.getActivity() == null || LoadingDialog.getActivity().isFinishing()) {
                                    LoadingDialog.init(AddDeviceBySearchActivity.this);
                                }
                                LoadingDialog.setCancelable(false);
                                LoadingDialog.show(FunSDK.TS("Adding_Device"));
                                try {
                                    // Sends the old random credentials together with the new name
                                    // and password, with a 15000 timeout. The reply arrives as
                                    // result 5150 with ex.str "ChangeRandomUser".
                                    com.alibaba.fastjson.JSONObject json_model = new com.alibaba.fastjson.JSONObject();
                                    json_model.put("RandomName", randomUserName);
                                    json_model.put("RandomPwd", randomPassword);
                                    json_model.put("NewName", username);
                                    json_model.put("NewPwd", passwd);
                                    FunSDK.DevConfigJsonNotLogin(this.allocHandle(),
                                            ByteConverter.bytesToString(netConfig.st_14_sSn),
                                            "ChangeRandomUser",
                                            json_model.toString(), 1660, -1, 0, 15000, 0);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } else {
                    // Without a random user, the account is fixed to admin and a new password is
                    // set through a JSON config request.
                    String sn = ByteConverter.bytesToString(netConfig.st_14_sSn);
                    mUserName = "admin";

                    // trim() never returns null and equals(null) is false, so newPwd is always the
                    // trimmed text.
                    String newPwd = passwordEdit.getText().toString().trim().equals(null)?"":passwordEdit.getText().toString().trim();
                    // The stored local user name is only logged.
                    String mm = FunSDK.DevGetLocalUserName(sn);
                    Log.e("zx=====","mm="+mm);
                    // An empty password skips both checks and is sent as the MD5 of an empty
                    // string.
                    if (!newPwd.equals("")) {
                        if(!InputValidator.isValidPassword8to64(newPwd))
                        {
                            Toast.makeText(this, FunSDK.TS("TR_Dev_Pwd_Edit_Error"), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // 判断用户名和密码是否一样
                        if(newPwd.equals(usernameEdit.getText().toString().trim())){
                            Toast.makeText(AddDeviceBySearchActivity.this, FunSDK.TS("TR_Pwd_Same_Username"), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    // The local admin password is cleared before the request. The request gives
                    // the current password as the MD5 of an empty string.
                    FunSDK.DevSetLocalPwd(sn, mUserName, "");
                    // 创建请求参数
                    org.json.JSONObject jsonObject = new org.json.JSONObject();
                    try {
                        jsonObject.put("EncryptType","MD5");
                        jsonObject.put("NewPassWord", FunSDK.DevMD5Encrypt(newPwd));
                        jsonObject.put("PassWord", FunSDK.DevMD5Encrypt(""));
                        jsonObject.put("SessionID", "0x6E472E78");
                        // The username is read from the field; on this path it is "admin".
                        jsonObject.put("UserName", usernameEdit.getText().toString().trim());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (LoadingDialog.getActivity() == null || LoadingDialog.getActivity().isFinishing()) {
                        LoadingDialog.init(AddDeviceBySearchActivity.this);
                    }
                    LoadingDialog.show(com.lib.FunSDK.TS("Adding_Device"));
                    // 1488 travels with the request and comes back in ex.arg3 of result 5129,
                    // where it selects the branch that registers the device. The timeout is 10000.
                    FunSDK.DevSetConfigJson(allocHandle(), sn,"",jsonObject.toString(),-1,1488,0,10000,0);


                }

            } else {
                // Modes other than 0 skip all password changes and register the device with the
                // typed login.
                deviceInfo = new SDBDeviceInfo();

                username = usernameEdit.getText().toString().trim();
                // Reserved names are rejected before the dialog is shown, so on error the form
                // stays usable.
                if (!AppUtils.isBlank(username) &&
                        ("default".equals(username.toLowerCase())
                                || "666666".equals(username)
                                || "guest".equals(username.toLowerCase()))) {
                    usernameEdit.setError(FunSDK.TS("UserName_illegal"));
                } else {


                    String port = portEdit.getText().toString();
                    String userName = AppUtils.isBlank(usernameEdit.getText().toString())
                            ? "admin" : usernameEdit.getText().toString();
                    String password = (AppUtils.isBlank(passwordEdit.getText().toString()))
                            ? "" : passwordEdit.getText().toString();
                    String deviceName1 = getStringValue(R.id.et_device_sn_name);
                    if (!AppUtils.isValidText(deviceName1)) {
                        deviceName1 = ByteConverter.bytesToString(netConfig.st_14_sSn);
                    }
                    ByteConverter.stringToBytes(deviceInfo.st_1_Devname, deviceName1);
                    ByteConverter.copyBytes(deviceInfo.st_0_Devmac, netConfig.st_14_sSn);
                    if (AppUtils.isValidText(port) && AppUtils.isNumeric(port)) {
                        try {
                            deviceInfo.st_6_nDMZTcpPort = Integer.parseInt(port);
                        } catch (Exception e) {
                            deviceInfo.st_6_nDMZTcpPort = 0;
                        }
                    } else {
                        deviceInfo.st_6_nDMZTcpPort = 0;
                    }
                    deviceInfo.st_7_nType = netConfig.st_15_DeviceType;
                    deviceInfo.isOnline = true;
                    ByteConverter.stringToBytes(deviceInfo.st_4_loginName, userName);
                    ByteConverter.stringToBytes(deviceInfo.st_5_loginPsw, password);
                    // The dialog is shown before the add or unlink request. The 5004 or error
                    // branches close it.
                    if (LoadingDialog.getActivity() == null || LoadingDialog.getActivity().isFinishing()) {
                        LoadingDialog.init(AddDeviceBySearchActivity.this);
                    }
                    LoadingDialog.setCancelable(false);
                    LoadingDialog.show(FunSDK.TS("Adding_Device"));
                    // AP mode unlinks accounts first, and the 6001 branch adds the device;
                    // otherwise the device is added at once.
                    if (isApConfig) {
                        MpsClient.UnlinkAllAccountsOfDev(
                                this.allocHandle(),
                                ByteConverter.bytesToString(deviceInfo.st_0_Devmac),
                                0);
                    } else {
                        FunSDK.SysAddDevice(this.allocHandle(),
                                ByteConverter.structToBytes(deviceInfo), "", "", 0);
                        FunSDK.DevSetLocalPwd(
                                ByteConverter.bytesToString(deviceInfo.st_0_Devmac),
                                ByteConverter.bytesToString(deviceInfo.st_4_loginName),
                                ByteConverter.bytesToString(deviceInfo.st_5_loginPsw));
                        if (DeviceManager.getInstance().getConfigs().isEnabled()) {
                            Intent intent = new Intent("com.mobile.myeye.update_device");
                            intent.putExtra("device_sn",
                                    ByteConverter.bytesToString(deviceInfo.st_0_Devmac));
                            intent.putExtra("device_update_flag", 0);
                            sendBroadcast(intent);
                        }
                    }
                }

            }

        }
    }

    /**
     * Builds the form from the layout and the launching intent. The intent must carry a "value"
     * bundle holding "obj", because its serial is read without a null check. It ends by requesting
     * a random user.
     */
    @Override
    public void initData(Bundle arg0) {

        setContentView(R.layout.activity_add_device_by_search);
        backButton = (ImageView) findViewById(R.id.iv_back_btn);
        portEdit = (EditText) findViewById(R.id.et_device_port);
        usernameEdit = (EditText) findViewById(R.id.et_device_username);
        passwordEdit = (EditText) findViewById(R.id.et_device_password);
        // Keeps the password free of spaces and multi-byte characters.
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Spaces are removed and the cursor moved to the end. The setText call runs this
                // watcher again, which stops once no space remains.
                if(getPasswordEdit(AddDeviceBySearchActivity.this).getText().toString().contains(" ")){
                    getPasswordEdit(AddDeviceBySearchActivity.this).setText(getPasswordEdit(AddDeviceBySearchActivity.this).getText().toString().replace(" ",""));
                    getPasswordEdit(AddDeviceBySearchActivity.this).setSelection(getPasswordEdit(AddDeviceBySearchActivity.this).getText().toString().length());
                }else{
                    // More bytes than characters means a multi-byte character was typed; the last
                    // character is dropped. Example: "abcé" has 4 characters and 5 UTF-8 bytes, so
                    // it becomes "abc". A single such character clears the field.
                    if(getPasswordEdit(AddDeviceBySearchActivity.this).getText().toString().length() <getPasswordEdit(AddDeviceBySearchActivity.this).getText().toString().getBytes().length){
                        if(getPasswordEdit(AddDeviceBySearchActivity.this).getText().toString().length() == 1){
                            getPasswordEdit(AddDeviceBySearchActivity.this).setText("");
                        }else{
                            getPasswordEdit(AddDeviceBySearchActivity.this).setText(getPasswordEdit(AddDeviceBySearchActivity.this).getText().toString().substring(0,getPasswordEdit(AddDeviceBySearchActivity.this).getText().toString().length()-1));
                        }
                        getPasswordEdit(AddDeviceBySearchActivity.this).setSelection(getPasswordEdit(AddDeviceBySearchActivity.this).getText().toString().length());
                    }
                }
            }
        });

        passwordEdit.setTypeface(Typeface.DEFAULT);
        usernameTips = (TextView) findViewById(R.id.username_tips);
        passwordTips = (TextView) findViewById(R.id.passwd_tips);
        // Both tips are shown with a leading asterisk.
        usernameTips.setText("*" + FunSDK.TS("TR_Dev_User_Input_Tip"));
        passwordTips.setText("*" + FunSDK.TS("TR_Rules_Of_Dev_Pwd"));

        deviceNameEdit = (EditText) findViewById(R.id.et_device_sn_name);
        // The display name is limited to 30 characters by AppUtils.createLengthFilter.
        deviceNameEdit.setFilters(new InputFilter[]{
                AppUtils.createLengthFilter(30)
        });
        submitButton = (Button) findViewById(R.id.submit_btn);
        returnButton = (Button) findViewById(R.id.return_btn);

        intentBundle = getIntent().getBundleExtra("value");
        fromMode = getIntent().getIntExtra("from", 0);
        // wifiDevice may be missing, which leaves it null. linkType defaults to 0 through getInt.
        netConfig = (SDK_CONFIG_NET_COMMON_V2) intentBundle.getSerializable("obj");
        wifiDevice = (WiFiDevice) intentBundle.getSerializable("wiFiDevice");
        linkType = intentBundle.getInt("linkType");

        isApConfig = intentBundle.getBoolean("isAPConfig", false);
        String title = FunSDK.TS("SerialNumber2") + ByteConverter.bytesToString(netConfig.st_14_sSn);
        // The name field is prefilled with the formatted serial, while the title shows the raw
        // serial.
        deviceNameEdit.setText(DensityUtil.formatSerialNumber(ByteConverter.bytesToString(netConfig.st_14_sSn)));
        setStringValue(R.id.tv_info, title);

        // 隐藏端口
        RelativeLayout rlDevicePort = (RelativeLayout) findViewById(R.id.rl_device_port);
        if (rlDevicePort != null) {
            rlDevicePort.setVisibility(View.GONE);
        }

        // Mode 0 starts with the username fixed to admin and disabled, shows the password rules,
        // and binds the strength indicator. A later GetRandomUser reply can enable the field
        // again.
        if (fromMode == 0) {
            usernameTips.setVisibility(View.GONE);
            passwordTips.setVisibility(View.VISIBLE);
            usernameEdit.setText("admin");
            usernameEdit.setEnabled(false);

            // 绑定密码强度指示
            pwdLevelView = (TextView) findViewById(R.id.tv_pwd_level);
            InputValidator.bindPasswordStrengthView(this, passwordEdit, pwdLevelView);
        } else {
            // Other modes hide both tips and ask for the device's existing login password.
            usernameTips.setVisibility(View.GONE);
            passwordTips.setVisibility(View.GONE);
            passwordEdit.setHint(FunSDK.TS("Enter_LoginPassword"));
        }

        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        returnButton.setOnClickListener(this);

        // The random-user request is sent in every mode. When fromMode is not 0, submit never
        // checks hasRandomUser.
        requestRandomUser();
    }

}
