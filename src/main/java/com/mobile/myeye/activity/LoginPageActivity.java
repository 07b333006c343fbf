/*
 * Runs the login screen and every way into the app from it: account login, local mode, direct
 * connection to a device over its own Wi-Fi, and third-party authorization. Button presses in
 * onViewClick first go through the privacy-agreement dialog, then set a login type and start an
 * asynchronous FunSDK request. Replies come back through OnFunSDKResult, which steps through
 * device search, random-credential lookup, device add and channel-name requests before opening the
 * main page or the live view. The login type is written to preferences, passed to DeviceManager
 * and kept in login_state. Other methods read it back to choose branches.
 */
package com.mobile.myeye.activity;

import app.base.PermissionActivity;
import app.device.PasswordManager;
import app.device.WifiStateMonitor;
import app.device2.DeviceManager;
import app.dialog.MessageDialogs;
import app.login.LoginState;
import app.login.ThirdPartyLoginManager;
import app.storage.FileStorage;
import ui.ErrorReporter;
import ui.dialog.LoadingDialog;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.DeviceConstants;
import app.util.PreferenceStore;
import app.util.PrivacyUtils;
import app.util.ToastHelper;
import app.util.WifiHelper;

import android.Manifest;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.APPUpdate;
import com.lib.sdk.struct.H264_DVR_DEVICEINFO;
import com.lib.sdk.struct.PicUpdate;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_CONFIG_NET_COMMON_V2;
import com.lib.sdk.struct.SDK_ChannelNameConfigAll;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.dialog.WebViewDlg;
import com.mobile.myeye.entity.NewUser;
import com.mobile.myeye.entity.PlayInfo;
import com.mobile.myeye.entity.User;
import com.mobile.myeye.mainpage.menu.view.MainPageActivity;
import com.mobile.myeye.manager.userinfo.UserInfoManager;
import com.mobile.myeye.monitor.view.MonitorActivity;
import com.mobile.myeye.view.sweetAlert.SweetAlertDialog;
import com.taba.cctvpro.R;
import com.ui.controls.XCRoundRectImageView;

import config.ByteConverter;

import util.DensityUtil;

import java.util.ArrayList;

public class LoginPageActivity extends PermissionActivity implements ThirdPartyLoginManager.ThirdPartyLoginListener {

    /**
     * Filled by the 5126 device-search reply and read again in the 5150 branch. That branch needs
     * the device serial from it to request and decrypt the random credentials, so the two replies
     * must arrive in that order.
     */
    public SDK_CONFIG_NET_COMMON_V2 netConfig = new SDK_CONFIG_NET_COMMON_V2();
    public ArrayAdapter<String> userNameAdapter;
    public XCRoundRectImageView btnLogin;
    public AutoCompleteTextView login_userName;
    public EditText passwordInput;
    /**
     * weixinLoginView and facebookLoginView stay hidden unless the app configuration enables them.
     * directLoginView is looked up here, but this class never changes its visibility.
     */
    public ImageView passwordEyeIcon,weixinLoginView,directLoginView, facebookLoginView;
    /**
     * True while the password is shown in plain text. It is toggled only by the eye icon.
     */
    public boolean eyePressed = false;
    public String userName;
    public String password;
    /**
     * Set by searchDirectDevice. ssid holds the same SSID with its quotes removed and is used as
     * the device name when a direct device is added.
     */
    public WifiInfo mcurrentConnWifiInfo;
    public WifiHelper wifiHelper;
    public String ssid;
    /**
     * Kept so the password prompts shown after a failed device login can name the device.
     */
    public String deviceName;
    public ThirdPartyLoginManager thirdPartyLogin;
    /**
     * Taken from the decrypted random-user reply. Because these are fields, a reply with fewer
     * than three parts leaves them at their earlier values (null on the first run).
     */
    public String randomPassword, randomUserName;
    /**
     * One object whose type and cloud flag are rewritten by setLoginStateType and handed to
     * DeviceManager on each change. The 8504 branch reads its type to decide whether to restart
     * third-party login.
     */
    public LoginState login_state = new LoginState();
    /**
     * The single device built by addDirectDevice. The password prompts and the 5128 and 5005
     * branches all read or update this same object.
     */
    public SDBDeviceInfo deviceInfo;
    /**
     * Time of the last back press that showed the exit hint, in milliseconds. It is 0 until the
     * first press.
     */
    public long backPress;
    public WifiStateMonitor wifiStateMonitor;
    /**
     * Read from the launching intent. It decides whether a stored password is filled in, whether a
     * cloud login starts by itself, and whether the password is kept after a successful login.
     */
    public boolean autoLogin;
    /**
     * Makes initLoginStateData run its body only once, even though both initData and the privacy
     * Agree button can call it.
     */
    public boolean alreadyInitView;

    @Override
    public void initData(Bundle bundle) {
        setContentView(R.layout.login_page);
        initViews();
        thirdPartyLogin = new ThirdPartyLoginManager(this);
        thirdPartyLogin.setListener(this);
        if (PrivacyUtils.isPrivacyAgreed(this)) {
            initLoginStateData();
        } else {
            showPrivacyDialog(null, true);
        }
    }

    /**
     * Finds the views and wires two text watchers. The user-name watcher fills in the remembered
     * password for a known user, and the password watcher brings the eye icon back when the field
     * is cleared.
     */
    public final void initViews() {
        btnLogin = findViewById(R.id.btnLogin);
        btnLogin.setText(FunSDK.TS("Cloud"));
        btnLogin.setOnClickListener(this);
        login_userName = findViewById(R.id.login_username);
        passwordInput = findViewById(R.id.login_password);
        passwordEyeIcon = findViewById(R.id.img_eye);
        weixinLoginView = findViewById(R.id.weixin_login);
        directLoginView = findViewById(R.id.direct_login);
        facebookLoginView = findViewById(R.id.facebook_login);
        if (AppConfig.isWeixinEnabled(this)) {
            weixinLoginView.setVisibility(View.VISIBLE);
        }
        login_userName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // The suggestion list is rebuilt only for edits near the start of the text, while
                // the user is typing the first characters. The query is the text before the edit,
                // trimmed and with apostrophes removed.
                if (start < 2) {
                    userNameAdapter = new ArrayAdapter<String>(LoginPageActivity.this, android.R.layout.simple_list_item_1, User.allUsernames(s.toString().trim().replace("'", "")));
                    login_userName.setAdapter(userNameAdapter);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // When the typed name matches a saved user, that user's stored password is
                // decrypted into the field in masked form. Any other name empties the password
                // field.
                NewUser u = NewUser.findByUserName(s.toString());
                if (u == null) {
                    passwordInput.setText("");
                } else {
                    passwordInput.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                    passwordInput.setText(PasswordManager.getInstance(LoginPageActivity.this).decrypt(u.password));
                    // The eye toggle is hidden while a remembered password fills the field, so the
                    // decrypted value cannot be revealed. It comes back when the field is emptied
                    // or a blank password was stored.
                    if (passwordInput.getText().toString().trim().length() > 0)
                        passwordEyeIcon.setVisibility(View.GONE);
                    else
                        passwordEyeIcon.setVisibility(View.VISIBLE);
                }
            }
        });

        passwordInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {

                // Only the empty case is handled here. The icon is hidden again only by the
                // user-name watcher filling a remembered password.
                if (s.length() == 0) {
                    passwordEyeIcon.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }
        });
    }

    @Override
    public void onViewClick(int id) {
        // Every button except the eye toggle shows the privacy dialog on each press. The action
        // inside runs only after the user presses Agree, and pressing Disagree here does not close
        // the app.
        switch (id) {
            case R.id.btnLogin:
                //Cloud button 按钮
                showPrivacyDialog(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        userName = login_userName.getText().toString().trim();
                        password = passwordInput.getText().toString().trim();
                        // Both checks run on trimmed input, so a password of only spaces counts as
                        // empty.
                        if (AppUtils.isBlank(userName)) {
                            Toast.makeText(LoginPageActivity.this, FunSDK.TS("UserNameEmpty"), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (AppUtils.isBlank(password)) {
                            Toast.makeText(LoginPageActivity.this, FunSDK.TS("Password_empty"), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Type 1 is one of the cloud types in setLoginStateType, so DeviceManager
                        // sees a cloud login before the request goes out.
                        setLoginStateType(1);
                        FunSDK.SysInitNet("", 0);
                        login(userName, password);
                    }
                }, false);
                break;
            case R.id.register_user:
                //注册账号
                showPrivacyDialog(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        startActivityForResult(new Intent(LoginPageActivity.this, RegitsterActivity.class), 100);
                    }
                }, false);
                break;
            case R.id.forget_password:
                //忘记密码
                showPrivacyDialog(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(LoginPageActivity.this, ForgetPasswordActivity.class));
                    }
                }, false);
                break;
            case R.id.img_eye:
                // The caret position is read before the transformation method is swapped and set
                // back afterwards, so the cursor stays where it was when the password is shown or
                // hidden.
                int pos = passwordInput.getSelectionStart();
                if (eyePressed) {
                    eyePressed = false;
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordEyeIcon.setImageResource(R.drawable.pwd_unchecked);
                } else {
                    eyePressed = true;
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordEyeIcon.setImageResource(R.drawable.pwd_checked);
                }
                passwordInput.setSelection(pos);
                break;
            case R.id.Local_login:
                //本地设备模式
                showPrivacyDialog(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Local mode stores user id 0 and opens the local database. It then asks
                        // for the device list with empty credentials, and the reply arrives in
                        // OnFunSDKResult.
                        UserInfoManager.setVip(LoginPageActivity.this, false);
                        setLoginStateType(2);
                        PreferenceStore.getInstance(LoginPageActivity.this).putInt("user_id", 0);
                        FunSDK.SysInitLocal(FileStorage.getInstance(LoginPageActivity.this).getDbFilePath());
                        LoadingDialog.setCancelable(false);
                        LoadingDialog.setMessage(FunSDK.TS("Logining2"));
                        FunSDK.SysGetDevList(allocHandle(), "", "", 0);
                    }
                }, false);
                break;
            case R.id.direct_login:
                //直连
                showPrivacyDialog(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        UserInfoManager.setVip(LoginPageActivity.this, false);
                        // Direct connection only starts once the permission chain in
                        // onPermissionGranted finishes. Refusing a permission takes the AP-mode
                        // fallback in onPermissionDialogClosed instead.
                        requestPermission(FunSDK.TS("TR_No_Permission_ACCESS_FINE_LOCATION"), Manifest.permission.ACCESS_FINE_LOCATION);
                    }
                }, false);

                break;
            case R.id.weixin_login:
                //点击微信login button
                showPrivacyDialog(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        setLoginStateType(4);
                        thirdPartyLogin.startLogin(LoginPageActivity.this);
                    }
                }, false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPermissionGranted(String permission) {
        // Fine location is always asked first. On API 33 and above, nearby Wi-Fi devices is then
        // asked as well, and only that second grant starts the Wi-Fi check. On older versions the
        // location grant starts it directly.
        if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                requestPermission(FunSDK.TS("TR_No_Permission_ACCESS_NEARBY_WIFI_DEVICES"), Manifest.permission.NEARBY_WIFI_DEVICES);
            } else {
                checkWifiAndStartDirect();
            }
        } else if (Manifest.permission.NEARBY_WIFI_DEVICES.equals(permission)) {
            checkWifiAndStartDirect();
        }
    }

    @Override
    public void onPermissionDialogClosed(boolean isPositive, String permission) {
        // If either direct-connection permission is refused, the app still enters AP mode (type 3)
        // and opens the main page, but it skips the device search.
        if (!isPositive && (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)
                || Manifest.permission.NEARBY_WIFI_DEVICES.equals(permission))) {
            setLoginStateType(3);
            FunSDK.SysInitAsAPModle(FileStorage.getInstance(this).getDbFilePath());
            startActivity(new Intent(LoginPageActivity.this, MainPageActivity.class));
            LoadingDialog.dismiss();
            finish();
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        // Dispatches FunSDK replies by message id. A branch that returns 0 early has already
        // reported or handled its failure, and every other path falls through to the same final
        // return 0.
        switch (msg.what) {

            //搜索设备并返回设备列表
            case 5000:
                LoadingDialog.dismiss();
                // Two specific error codes open the account-binding screen with Login_type 4 or 6.
                // Its result comes back to onActivityResult as request 101.
                if (msg.arg1 == -604034) {
                    Intent intent = new Intent(this, BindXMAccountActivity.class);
                    intent.putExtra("Login_type", 4);
                    startActivityForResult(intent, 101);
                } else if (msg.arg1 == -604042) {
                    Intent intent = new Intent(this, BindXMAccountActivity.class);
                    intent.putExtra("Login_type", 6);
                    startActivityForResult(intent, 101);
                } else if (msg.arg1 == -604000 && DeviceManager.getInstance().getConfigs().isCloud() && DeviceManager.instance.getConfigs().getType() != 1) {
                    setLoginStateType(0);
                    PreferenceStore.getInstance(this).putString("user_name_wechat", "");
                    PasswordManager.getInstance(this).saveWechatPassword(this, "");
                    Toast.makeText(this, FunSDK.TS("XM_LOGIN_ACCOUNT_INVALID_OR_TOKEN_DISABLED"), Toast.LENGTH_SHORT).show();
                } else if (msg.arg1 < 0) {
                    ErrorReporter.getInstance().report(msg.what, msg.arg1, ex.str, false);
                } else {
                    //解析当前用户下的设备列表信息
                    DeviceManager.getInstance().parseDevices(ex.pData);
                    String cookies = ex.str;
                    // The cookie string carries the third-party credentials and nickname, which
                    // are saved so initLoginStateData can reuse them for later cloud logins. A
                    // missing key is stored as an empty string.
                    if (cookies != null) {
                        String nickName = extractCookieValue(cookies, "name");
                        String userNameWechat = extractCookieValue(ex.str, "uaes");
                        String passwordWechat = extractCookieValue(ex.str, "paes");
                        String sysUserName = extractCookieValue(ex.str, "sysUserName");
                        PreferenceStore.getInstance(this).putString("user_name_wechat", userNameWechat);
                        PasswordManager.getInstance(this).saveWechatPassword(this, passwordWechat);
                        PreferenceStore.getInstance(this).putString("user_sys_username_wechat", sysUserName);
                        PreferenceStore.getInstance(this).putString("wx_QQ_wibo_name", nickName);
                    }

                    // Only an account login (type 1) with a known name updates the saved-user
                    // record. Existing records are migrated first, and the password is kept only
                    // for auto-login; otherwise it is blanked. A new user is always stored with
                    // the password.
                    if (DeviceManager.instance.getConfigs().getType() == 1 && userName != null) {

                        PasswordManager.getInstance(this).migrateUsers(User.findAllUser());

                        NewUser u = NewUser.findByUserName(userName);
                        if (u != null && autoLogin) {
                            u.password = PasswordManager.getInstance(this).encrypt(password);
                        } else if (u != null && !autoLogin) {
                            u.password = PasswordManager.getInstance(this).encrypt("");
                        } else {
                            u = new NewUser(userName, PasswordManager.getInstance(this).encrypt(password));
                        }
                        u.save();
                    }
                    // On success arg1 is not negative, and it is saved as user_id before the main
                    // page opens and this screen finishes.
                    PreferenceStore.getInstance(LoginPageActivity.this).putInt("user_id", msg.arg1);
                    startActivity(new Intent(this, MainPageActivity.class));
                    LoadingDialog.dismiss();
                    finish();
                }
                break;
            case 5126:
                // A reply count of zero means no device answered the search. The app then falls
                // back to adding a default device with the default user and an empty password, and
                // the user can enter a password when the login is rejected.
                if (msg.arg1 < 0) {
                    ErrorReporter.getInstance().report(msg.what, msg.arg1, ex.str, false);
                    return 0;
                } else if (msg.arg2 == 0) {
                    Toast.makeText(this, FunSDK.TS("No_device"), Toast.LENGTH_SHORT).show();
                    addDirectDevice(ssid, "admin", "", false, "192.168.10.1:34567");
                    return 0;
                } else {
                    ByteConverter.fromBytes(netConfig, ex.pData);
                    if (netConfig.st_14_sSn != null) {
                        // The random-credential request is named "GetRandomUser", and the 5150
                        // branch uses that name to pick out its reply. If the serial is null,
                        // nothing is requested and the loading dialog stays as it was.
                        FunSDK.DevConfigJsonNotLogin(this.allocHandle(), ByteConverter.toStr(netConfig.st_14_sSn), "GetRandomUser", null, 1660, -1, 0, 10000, 0);
                    }
                }
                break;
            case 5150:
                // Every failure path before decryption falls back to the default device. If the
                // JSON is empty, has no GetRandomUser object, or decrypts to an empty string,
                // nothing further happens here.
                if (ex.str.equals("GetRandomUser")) {
                    if (msg.arg1 < 0) {
                        LoadingDialog.dismiss();
                        addDirectDevice(ssid, "admin", "", false, "192.168.10.1:34567");
                        return 0;
                    }
                    LoadingDialog.dismiss();
                    String json = ByteConverter.toStr(ex.pData);
                    Log.i("zx== 获取随机用户名密码", "OnFunSDKResult: " + json);
                    if (!DensityUtil.isEmpty(json)) {
                        JSONObject jsonObject = JSON.parseObject(json);
                        if (jsonObject != null) {
                            JSONObject getRandomUser = jsonObject.getJSONObject("GetRandomUser");
                            if (getRandomUser != null) {
                                String info = getRandomUser.getString("Info");
                                String devRandomUserInfo = FunSDK.DecDevRandomUserInfo(ByteConverter.toStr(netConfig.st_14_sSn), info);
                                if (!DensityUtil.isEmpty(devRandomUserInfo)) {
                                    // The decrypted value is split on colons. The user name is the
                                    // first 4 characters of the second part and the password the
                                    // first 6 of the third. For example, a second part "abcdefg"
                                    // gives "abcd".
                                    String[] split = devRandomUserInfo.split(":");
                                    if (split.length >= 3) {
                                        randomUserName = split[1].substring(0, 4);
                                        randomPassword = split[2].substring(0, 6);
                                    }

                                    if (TextUtils.isEmpty(randomUserName) || TextUtils.isEmpty(randomPassword)) {
                                        addDirectDevice(ssid, "admin", "", false, "192.168.10.1:34567");
                                    } else {
                                        // Random credentials are used only when both are
                                        // non-empty. The device is then added under its serial
                                        // with isRandom set, instead of the default address.
                                        addDirectDevice(ssid, randomUserName, randomPassword, true, ByteConverter.toStr(netConfig.st_14_sSn));
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            //注册远程设备结果消息
            case 5109:
                // Two login errors ask for a device password. Confirming writes it into
                // deviceInfo, stores it locally and resubmits the changed device, with the loading
                // dialog shown again if it is not bound to a live screen. Any other non-positive
                // result is reported.
                if (msg.arg1 <= 0) {
                    LoadingDialog.dismiss();
                    if (msg.arg1 == -11314 || msg.arg1 == -11301) {
                        new SweetAlertDialog(this, SweetAlertDialog.INPUT_TYPE)
                                .setContentText(String.format(FunSDK.TS("Input_Direct_Device_Pwd"), deviceName))
                                .setCancelText(FunSDK.TS("Cancel"))
                                .setConfirmText(FunSDK.TS("OK"))
                                .setTitleText(FunSDK.TS("Invalid_Password"))
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        String password = sweetAlertDialog.getInputText();
                                        ByteConverter.copyString(deviceInfo.st_5_loginPsw, password);
                                        FunSDK.DevSetLocalPwd(ByteConverter.toStr(deviceInfo.st_0_Devmac), ByteConverter.toStr(deviceInfo.st_4_loginName), ByteConverter.toStr(deviceInfo.st_5_loginPsw));
                                        FunSDK.SysChangeDevInfo(LoginPageActivity.this.allocHandle(), ByteConverter.toBytes(deviceInfo), "", "", 0);
                                        if (LoadingDialog.getCurrentActivity() == null || LoadingDialog.getCurrentActivity().isFinishing()) {
                                            LoadingDialog.show(LoginPageActivity.this);
                                        }
                                        LoadingDialog.setMessage(FunSDK.TS("Logining2"));
                                        sweetAlertDialog.dismiss();
                                    }
                                })
                                .show();
                    } else {
                        ErrorReporter.getInstance().report(msg.what, msg.arg1, ex.str, false);
                    }
                    return 0;
                } else {
                    // Only replies with arg3 equal to 4 are parsed here. The device info is stored
                    // under the id in ex.str, and channel names are requested with the same seq,
                    // which the 5100 branch uses to find the device again.
                    if (ex.arg3 == 4) {
                        H264_DVR_DEVICEINFO dvrDeviceInfo = new H264_DVR_DEVICEINFO();
                        ByteConverter.fromBytes(dvrDeviceInfo, ex.pData);
                        DeviceManager.getInstance().setDeviceInfo(ex.str, dvrDeviceInfo, msg.arg2);
                        FunSDK.DevGetChnName(allocHandle(), ex.str, "", "", ex.seq);
                    }
                }
                break;
            case 5100:
                LoadingDialog.dismiss();
                // For channel names, arg1 is the channel count, so zero is treated as a failure
                // just like a negative code.
                if (msg.arg1 <= 0) {
                    ErrorReporter.getInstance().report(msg.what, msg.arg1, ex.str, false);
                    return 0;
                }
                if (msg.arg1 > 0) {
                    SDK_ChannelNameConfigAll channel = DeviceManager.getInstance().parseChannelNames(ex.pData);
                    channel.nChnCount = msg.arg1;
                    // The device is looked up by the seq carried through from the device-info
                    // reply. The view opens on channel 0 of that single device.
                    SDBDeviceInfo info = DeviceManager.getInstance().getDevices().get(ex.seq);
                    info.setChannel(channel);
                    DeviceManager.getInstance().currentChannel = 0;
                    DeviceManager.getInstance().currentDevId = ByteConverter.toStr(DeviceManager.getInstance().getDeviceAt(ex.seq).st_0_Devmac);
                    ArrayList<PlayInfo> infos = new ArrayList<PlayInfo>();
                    infos.add(new PlayInfo(0, ByteConverter.toStr(info.st_0_Devmac)));
                    MonitorActivity.launch(this, infos);
                }
                break;
            case 5007:
                if (msg.arg1 < 0) {
                    return 0;
                }
                APPUpdate update = new APPUpdate();
                byte[] data = ex.pData;
                ByteConverter.fromBytes(update, data);

                // The APPUpdate struct is read first. The arg2 PicUpdate entries follow it in
                // pData, so they are filled starting at its size. For example, arg2 of 3 gives
                // three entries read after the APPUpdate bytes.
                if (msg.arg2 > 0) {
                    PicUpdate[] picUpdate = new PicUpdate[msg.arg2];
                    for (int i = 0; i < msg.arg2; i++) {
                        picUpdate[i] = new PicUpdate();
                    }
                    ByteConverter.fillArray(picUpdate, ex.pData, ByteConverter.sizeOf(update));
                }
                break;
            case 5128:
                // Same password prompt as the 5109 branch, but only for one error code. The
                // changed device is sent before the local password is set, the reverse of that
                // branch's order.
                if (msg.arg1 <= 0) {
                    LoadingDialog.dismiss();
                    if (msg.arg1 == -11301) {
                        new SweetAlertDialog(this, SweetAlertDialog.INPUT_TYPE)
                                .setContentText(String.format(FunSDK.TS("Input_Direct_Device_Pwd"), deviceName))
                                .setCancelText(FunSDK.TS("Cancel"))
                                .setConfirmText(FunSDK.TS("OK"))
                                .setTitleText(FunSDK.TS("Invalid_Password"))
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        String password = sweetAlertDialog.getInputText();
                                        ByteConverter.copyString(deviceInfo.st_5_loginPsw, password);
                                        FunSDK.SysChangeDevInfo(LoginPageActivity.this.allocHandle(), ByteConverter.toBytes(deviceInfo), "", "", 0);
                                        FunSDK.DevSetLocalPwd(ByteConverter.toStr(deviceInfo.st_0_Devmac), ByteConverter.toStr(deviceInfo.st_4_loginName), ByteConverter.toStr(deviceInfo.st_5_loginPsw));
                                        if (LoadingDialog.getCurrentActivity() == null || LoadingDialog.getCurrentActivity().isFinishing()) {
                                            LoadingDialog.show(LoginPageActivity.this);
                                        }
                                        LoadingDialog.setMessage(FunSDK.TS("Logining2"));
                                        sweetAlertDialog.dismiss();
                                    }
                                })
                                .show();
                    } else {
                        ErrorReporter.getInstance().report(msg.what, msg.arg1, ex.str, false);
                    }
                    return 0;
                } else {
                    // The device id comes from the stored deviceInfo rather than from the reply.
                    // The device info here is parsed from JSON instead of from raw bytes.
                    String com = ByteConverter.toStr(deviceInfo.st_0_Devmac);
                    H264_DVR_DEVICEINFO dvrDeviceInfo = new H264_DVR_DEVICEINFO();
                    dvrDeviceInfo.ParserFromJson(ex.pData);
                    DeviceManager.getInstance().setDeviceInfo(com, dvrDeviceInfo, msg.arg2);
                    //获取所有通道名称
                    FunSDK.DevGetChnName(allocHandle(), com, "", "", ex.seq);
                }
                break;
            case 8504:
                if (msg.arg1 < 0) {
                    ErrorReporter.getInstance().report(msg.what, msg.arg1, ex.str, false);
                    return 0;
                }
                // Third-party login is restarted only when the current state is type 4. Other
                // successful results of this message do nothing.
                if (login_state.getType() == 4) {
                    thirdPartyLogin.startLogin(this);
                }
                break;
            case 5004:
                startActivity(new Intent(this, MainPageActivity.class));
                LoadingDialog.dismiss();
                finish();
                break;
            case 5005:
                // Asks the device in deviceInfo for its SystemInfo configuration, so deviceInfo
                // must already have been set by addDirectDevice.
                FunSDK.DevGetConfigByJson(allocHandle(), ByteConverter.toStr(deviceInfo.st_0_Devmac), "SystemInfo", 4096, -1, 20000, 0);
                break;
        }
        return 0;
    }

    @Override
    public void onWechatAuthorized(String code) {
        setLoginStateType(4);
        FunSDK.SysInitNet("", 0);
        if (code != null) {
            login_userName.setText("");
            passwordInput.setText("");
            LoadingDialog.setMessage(FunSDK.TS("Logining2"));
            FunSDK.SysGetDevListEx(allocHandle(), code, "wx", 20, 0);
        }
    }

    /**
     * Builds the agreement text with two clickable links and shows it. Disagree withdraws
     * agreement, resets the saved login type to 0 and, when shouldExit is set, closes the screen.
     * Agree records agreement, initialises the SDK, loads the login state once and then runs the
     * pending action, if any.
     */
    public final void showPrivacyDialog(final OnClickListener onClickListener, boolean shouldExit) {
        String tipsStart = String.format(FunSDK.TS("TR_Privacy_Tips_One"), getResources().getString(R.string.app_name));
        String space = " ";
        String serviceAgreement = FunSDK.TS("TR_Service_Agreement");
        String andText = FunSDK.TS("TR_And");
        String privacyPolicy = FunSDK.TS("TR_Privacy_Policy");
        String tipsEnd = FunSDK.TS("TR_Privacy_Tips_Two");
        StringBuilder html = new StringBuilder(tipsStart).append(space).append(serviceAgreement).append(space).append(andText);
        html.append(space).append(privacyPolicy).append(space).append(tipsEnd);
        SpannableString msp = new SpannableString(html.toString());
        // The span offsets are lengths of the joined pieces, so they only hold while the append
        // order above matches. If tipsStart is 10 chars and serviceAgreement is 8, the agreement link covers 10 to
        // 19, including the leading space. With a 3-char andText, the policy link starts at
        // 10+1+8+1+3+1 = 24.
        msp.setSpan(new LinkSpan(v -> showServiceAgreement(v)), tipsStart.length(), (tipsStart + space + serviceAgreement).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        msp.setSpan(new LinkSpan(v -> showPrivacyPolicy(v)), (tipsStart + space + serviceAgreement + space + andText + space).length(), (tipsStart + space + serviceAgreement + space + andText + space + privacyPolicy).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // The first listener is for the disagree button and the second for agree. Only the
        // disagree label changes with shouldExit.
        MessageDialogs.showMessageDialog(this, msp, FunSDK.TS(shouldExit ? "Disagree_And_Quit_App" : "Disagree"), FunSDK.TS("Agree"),
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PrivacyUtils.setPrivacyAgreed(LoginPageActivity.this, false);
                        PreferenceStore.getInstance(LoginPageActivity.this).putInt("login_type", 0);
                        if (shouldExit) {
                            finish();
                        }
                    }
                }, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The SDK is initialised on every agreement, but initLoginStateData guards
                        // itself, so it runs only the first time.
                        if (!PrivacyUtils.isPrivacyAgreed(LoginPageActivity.this)) {
                            PrivacyUtils.setPrivacyAgreed(LoginPageActivity.this, true);
                        }
                        MyEyeApplication.getInstance().initSdk();
                        if (!alreadyInitView) {
                            initLoginStateData();
                        }
                        if (onClickListener != null) {
                            onClickListener.onClick(v);
                        }
                    }
                }, false);
    }

    private void showServiceAgreement(View view) {
        WebViewDlg webViewDlg = new WebViewDlg(PrivacyUtils.getProtocolUrl(this), FunSDK.TS("TR_Service_Agreement"));
        webViewDlg.show(getSupportFragmentManager(), "Service_Agreement");
    }

    private void showPrivacyPolicy(View view) {
        WebViewDlg webViewDlg = new WebViewDlg(PrivacyUtils.getPrivacyUrl(this), FunSDK.TS("TR_Privacy_Policy"));
        webViewDlg.show(getSupportFragmentManager(), "Privacy_Policy");
    }

    /**
     * Builds a one-device list for direct mode with the fixed port 34567, marks it online and
     * hands it to DeviceManager. The local password is set before the add request, whose reply is
     * handled in OnFunSDKResult.
     */
    public final void addDirectDevice(String devName, String loginName, String loginPassword, boolean isRandom, String devId) {
        deviceName = devName;
        LoadingDialog.setMessage(FunSDK.TS("Logining2"));
        deviceInfo = new SDBDeviceInfo();
        ByteConverter.copyString(deviceInfo.st_0_Devmac, devId);
        ByteConverter.copyString(deviceInfo.st_1_Devname, devName);
        ByteConverter.copyString(deviceInfo.st_4_loginName, loginName);
        ByteConverter.copyString(deviceInfo.st_5_loginPsw, loginPassword);
        deviceInfo.isRandom = isRandom;
        deviceInfo.st_6_nDMZTcpPort = 34567;
        deviceInfo.isOnline = true;
        DeviceManager.getInstance().setDevices(new SDBDeviceInfo[]{deviceInfo}, 1);
        FunSDK.DevSetLocalPwd(devId, loginName, loginPassword);
        FunSDK.SysAddDevice(allocHandle(), ByteConverter.toBytes(deviceInfo), "", "", 0);
    }

    /**
     * Turns Wi-Fi on if it is off, then reads the current SSID. The device search starts only when
     * the SSID contains one of the device prefixes, compared without case; otherwise the user is
     * sent to Wi-Fi settings.
     */
    public final void searchDirectDevice() {
        if (!wifiHelper.isWifiEnabled()) {
            wifiHelper.enableWifi();
        }
        mcurrentConnWifiInfo = wifiHelper.getConnectionInfo();
        ssid = DensityUtil.removeQuotes(mcurrentConnWifiInfo.getSSID());
        for (String name : DeviceConstants.devicePrefixes) {
            // A null SSID ends the loop at once, so it is treated the same as a network that
            // matches no prefix.
            if (ssid == null) {
                break;
            } else if (ssid.toLowerCase().contains(name.toLowerCase())) {
                LoadingDialog.setMessage(FunSDK.TS("Waiting2"));
                FunSDK.DevSearchDevice(this.allocHandle(), 0, 0);
                return;
            }
        }
        LoadingDialog.dismiss();
        MessageDialogs.showCustomButtonsDialog(this, FunSDK.TS("TR_Check_Phone_WiFi"), FunSDK.TS("Cancel"), FunSDK.TS("System_wifi_setting"), null,
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                    }
                });
    }

    /**
     * Needs a Wi-Fi connection whose SSID matches a device prefix. Only then is AP mode (type 3)
     * entered and the search started. Being off Wi-Fi and being on the wrong network each get
     * their own message with a link to Wi-Fi settings.
     */
    public final void checkWifiAndStartDirect() {
        if (wifiStateMonitor.isConnected()) {
            if (isDeviceWifi()) {
                setLoginStateType(3);
                FunSDK.SysInitAsAPModle(FileStorage.getInstance(LoginPageActivity.this).getDbFilePath());
                LoadingDialog.setMessage(FunSDK.TS("Direct_Device_Searching"));
                searchDirectDevice();
            } else {
                MessageDialogs.showCustomButtonsDialog(LoginPageActivity.this, FunSDK.TS("TR_Check_Phone_WiFi"), FunSDK.TS("Cancel"), FunSDK.TS("System_wifi_setting"), null,
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                            }
                        });
            }
        } else {
            MessageDialogs.showCustomButtonsDialog(LoginPageActivity.this, FunSDK.TS("Please_Link_Wifi"), FunSDK.TS("Cancel"), FunSDK.TS("System_wifi_setting"), null,
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                        }
                    });
        }
    }

    /**
     * Uses the same prefix rule as searchDirectDevice but has no side effects. A null SSID returns
     * false.
     */
    public final boolean isDeviceWifi() {
        String currentSsid = DensityUtil.removeQuotes(wifiHelper.getConnectionInfo().getSSID());

        for (String name : DeviceConstants.devicePrefixes) {
            if (currentSsid == null) {
                break;
            } else if (currentSsid.toLowerCase().contains(name.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the text after the first "key=" up to the next semicolon, trimmed, or an empty
     * string. For example, for "name=Al; uaes=xyz" the key "name" gives "Al" and "uaes" gives
     * "xyz". A missing key, null input or an empty key all give "".
     */
    public final String extractCookieValue(String cookie, String key) {
        if (cookie == null || key == null || key.length() == 0)
            return "";
        String keyToCheck = key + "=";
        if (cookie.contains(keyToCheck)) {
            String tmpCookie = cookie.substring(cookie.indexOf(keyToCheck) + keyToCheck.length());
            return (tmpCookie.contains(";") ? tmpCookie.substring(0, tmpCookie.indexOf(";")) : tmpCookie).trim();
        } else {
            return "";
        }
    }

    /**
     * Runs once per screen. It restores the saved login type and the credentials that type uses,
     * and starts a cloud login by itself only when auto-login was requested and both values are
     * present.
     */
    public final void initLoginStateData() {
        if (alreadyInitView) {
            return;
        }
        if (AppConfig.isFacebookEnabled(this) && !AppUtils.isChineseLocale(this)) {
            facebookLoginView.setVisibility(View.VISIBLE);
        } else {
            facebookLoginView.setVisibility(View.GONE);
        }
        wifiStateMonitor = WifiStateMonitor.create(getApplicationContext());
        FunSDK.MyInitNetSDK();
        autoLogin = getIntent().getBooleanExtra("is_aoto_login", false);
        wifiHelper = WifiHelper.getInstance(this);
        int loginType = PreferenceStore.getInstance(this).getInt("login_type", 0);
        setLoginStateType(loginType);
        // In cloud states other than type 1, the credentials come from the stored third-party
        // values. For other non-zero types, the saved account name is put in the field. Type 0
        // leaves both fields and the credential fields untouched.
        if (DeviceManager.getInstance().getConfigs().isCloud() && loginType != 1) {
            userName = PreferenceStore.getInstance(this).getString("user_name_wechat", "");
            password = PasswordManager.getInstance(this).getWechatPassword(this);
        } else if (loginType != 0) {
            // Setting the name runs the user-name watcher, which may fill a remembered password.
            // The lines below then overwrite that password, so without auto-login the field always
            // ends up empty.
            login_userName.setText(PreferenceStore.getInstance(this).getString("user_username", ""));
            if (autoLogin) {
                passwordInput.setText(PasswordManager.getInstance(this).getUserPassword(this));
            } else {
                passwordInput.setText("");
            }
            userName = login_userName.getText().toString().trim();
            password = passwordInput.getText().toString().trim();
        }
        if (!AppUtils.isBlank(userName) && !AppUtils.isBlank(password) && autoLogin && DeviceManager.getInstance().getConfigs().isCloud()) {
            login(userName, password);
        }
        alreadyInitView = true;
    }

    /**
     * For an account login (type 1), the name and password are saved before the request, so they
     * are remembered even if it fails. The loading dialog is shown only when it is not bound to a
     * live screen, and it cannot be cancelled during the request.
     */
    public final void login(String userName, String password) {
        AppUtils.hideKeyboard(this, passwordInput);
        FunSDK.SysInitNet("", 0);
        if (DeviceManager.getInstance().getConfigs().getType() == 1) {
            PreferenceStore.getInstance(this).putString("user_username", userName);
            PasswordManager.getInstance(this).saveUserPassword(this, password);
        }
        if (LoadingDialog.getCurrentActivity() == null || LoadingDialog.getCurrentActivity().isFinishing()) {
            LoadingDialog.show(this);
        }
        LoadingDialog.setCancelable(false);
        LoadingDialog.setMessage(FunSDK.TS("Logining2"));
        FunSDK.SysGetDevList(allocHandle(), userName, password, 0);
    }

    /**
     * Types 1, 4, 5 and 6 count as cloud logins, and any other value counts as local. For example,
     * 2 gives cloud false. The type is also saved under login_type so the next start restores it.
     */
    public final void setLoginStateType(int type) {
        boolean cloud = false;
        if (type == 1 || type == 4 || type == 5 || type == 6) {
            cloud = true;
        }
        login_state.setType(type);
        login_state.setCloud(cloud);
        DeviceManager.getInstance().setConfigs(login_state);
        PreferenceStore.getInstance(this).putInt("login_type", type);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 fills the fields from the registration result when it returns 1002. Request
        // 101 either skips binding or restarts third-party login. Every result is then also passed
        // to the third-party login manager, whatever its request code.
        switch (requestCode) {
            case 100:
                if (resultCode == 1002) {
                    login_userName.setText(data.getStringExtra("username"));
                    passwordInput.setText(data.getStringExtra("password"));
                }
                break;
            case 101:
                if (resultCode == RESULT_OK) {
                    if ("Skip".equals(data.getAction())) {
                        LoadingDialog.setMessage(FunSDK.TS("Logining2"));
                        FunSDK.SysBindingAccount(this.allocHandle(), "", "", 0);
                    } else if (data.getIntExtra("Login_type", -1) == 4) {
                        thirdPartyLogin.startLogin(this);
                    }
                }
                break;
        }
        thirdPartyLogin.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // A second press within 3000 ms exits the app. For example, presses at 10000 and 11500
        // exit. A press at 13001 is 3001 ms after the hint, so it shows the hint again and resets
        // the timer.
        if (System.currentTimeMillis() - backPress > 3000) {
            ToastHelper.show(this, FunSDK.TS("Press_again_exit"), true);
            backPress = System.currentTimeMillis();
        } else {
            MyEyeApplication.getInstance().exitApp();
        }
    }

    @Override
    public void onDestroy() {
        // The third-party login manager is released before the base class is destroyed.
        if (thirdPartyLogin != null) {
            thirdPartyLogin.release();
        }
        if (wifiStateMonitor != null) {
            wifiStateMonitor = null;
        }
        super.onDestroy();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The loading dialog is bound to this screen on every resume but not shown: the requests
        // show it while they ask, and their result handlers and the navigation paths dismiss it.
        LoadingDialog.attach(this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * A clickable span that forwards its click to a listener. A null listener makes the span do
     * nothing when clicked.
     */
    public class LinkSpan extends ClickableSpan {
        public OnClickListener listener;

        public LinkSpan(OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View widget) {
            if (listener != null) {
                listener.onClick(widget);
            }
        }
    }
}
