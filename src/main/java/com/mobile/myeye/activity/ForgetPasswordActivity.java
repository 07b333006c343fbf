/*
 * Runs a three-step account recovery screen: request a verification code, check it, then set a new
 * password. Each step validates input locally in onViewClick and then calls an FunSDK method,
 * chosen by whether the entered value is an email address or a phone number. The SDK answers
 * asynchronously through OnFunSDKResult, which fills username and reveals the next part of the
 * layout. The get-code button is a CountDownView whose listener callbacks are relayed through
 * messageHandler to update its text and enabled state. The email field is shared between steps, so
 * the final reset uses whatever value the last code request or check stored.
 */
package com.mobile.myeye.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.myeye.widget.CountDownView;
import com.taba.cctvpro.R;

import app.base.BaseActivity;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.InputValidator;
import app.util.NetworkUtils;
import app.util.PreferenceStore;

import config.ByteConverter;

import util.DensityUtil;

import listener.CountDownListener;

import org.json.JSONException;
import org.json.JSONObject;

import ui.ErrorReporter;

public class ForgetPasswordActivity extends BaseActivity implements CountDownListener {

    /**
     * Tracks whether each password field currently shows plain text; the click handler flips it
     * and picks the matching eye icon.
     */
    public boolean passwordVisible;
    public boolean confirmPasswordVisible;
    public EditText passwordInput;
    public EditText emailInput;
    /**
     * Account name returned by the SDK after a code is sent or checked; the new password must
     * differ from it, and it is saved for the login screen after a successful reset.
     */
    public String username;
    public CountDownView countDownButton;
    public int pendingCount = 0;
    public boolean resetDone = false;
    /**
     * Holds the email or phone number from the last get-code or verify click. The ok_btn branch
     * reads this field instead of the input box, so one of those steps must have set it first.
     */
    public String email;
    public TextView userNameText;
    public ImageView showPwdIcon;
    public ImageView showConfirmPwdIcon;
    public int pwdInputMode = 1;
    // 密码强度文本
    public TextView pwdLevelText;

    @Override
    public void onViewClick(int viewId) {
        switch (viewId) {
            case R.id.img_show_pwd:
                // The caret position is saved before swapping the transformation method and
                // restored afterwards, so it stays where the user left it.
                int index = ((EditText) findViewById(R.id.passwd)).getSelectionStart();
                if (passwordVisible) {
                    passwordVisible = false;
                    showPwdIcon.setImageResource(R.drawable.pwd_unchecked);
                    ((EditText) findViewById(R.id.passwd)).setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    passwordVisible = true;
                    showPwdIcon.setImageResource(R.drawable.pwd_checked);
                    ((EditText) findViewById(R.id.passwd)).setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                ((EditText) findViewById(R.id.passwd)).setSelection(index);
                break;
            case R.id.img_show_confirm_pwd:
                // Same save-and-restore of the caret as above, for the confirm field.
                int index2 = ((EditText) findViewById(R.id.surepwd)).getSelectionStart();
                if (confirmPasswordVisible) {
                    confirmPasswordVisible = false;
                    showConfirmPwdIcon.setImageResource(R.drawable.pwd_unchecked);
                    ((EditText) findViewById(R.id.surepwd)).setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    confirmPasswordVisible = true;
                    showConfirmPwdIcon.setImageResource(R.drawable.pwd_checked);
                    ((EditText) findViewById(R.id.surepwd)).setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                ((EditText) findViewById(R.id.surepwd)).setSelection(index2);
                break;

            case R.id.back_btn:
                countDownButton.stop();
                finish();
                break;
            case R.id.register_get_captcha_btn:
                // The offline check comes first, so no SDK request is made without a network.
                if (NetworkUtils.getNetworkType(this) == NetworkUtils.TYPE_NONE) {
                    Toast.makeText(this, FunSDK.TS("network_disabled"), Toast.LENGTH_SHORT).show();
                    return;
                }
                email = getEditString(R.id.email);
                // Both branches accept either a phone number or an email; only the toast text
                // differs, depending on whether mobile numbers are supported.
                if (!AppConfig.supportsMobile(this)) {
                    if (!DensityUtil.isPhoneNumber(email) && !DensityUtil.isEmail(email)) {
                        Toast.makeText(this, FunSDK.TS("Invalid_Email"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    if (!DensityUtil.isPhoneNumber(email) && !DensityUtil.isEmail(email)) {
                        Toast.makeText(this, FunSDK.TS("moblie_error"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // An email address takes the email code route; anything else that passed the check
                // above is treated as a phone number.
                if (DensityUtil.isEmail(email)) {
                    FunSDK.SysSendCodeForEmail(allocHandle(), email, 0);
                } else {
                    FunSDK.SysForgetPwdXM(allocHandle(), email, 0);
                }
                break;
            case R.id.forget_btn:
                email = getEditString(R.id.email);
                // The code is read up front, but its empty check runs only after the network and
                // address checks, so those errors are reported first.
                String mCodeStr = getEditString(R.id.register_captcha_input);
                if (NetworkUtils.getNetworkType(this) == NetworkUtils.TYPE_NONE) {
                    Toast.makeText(this, FunSDK.TS("network_disabled"), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!AppConfig.supportsMobile(this)) {

                    if (!DensityUtil.isPhoneNumber(email) && !DensityUtil.isEmail(email)) {
                        Toast.makeText(this, FunSDK.TS("Invalid_Email"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    if (!DensityUtil.isPhoneNumber(email) && !DensityUtil.isEmail(email)) {
                        Toast.makeText(this, FunSDK.TS("moblie_error"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                if (DensityUtil.isEmpty(mCodeStr)) {
                    Toast.makeText(this, FunSDK.TS("forget_code_null"), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (DensityUtil.isEmail(email)) {
                    FunSDK.SysCheckCodeForEmail(allocHandle(), email, getEditString(R.id.register_captcha_input), 0);
                } else {
                    // The phone path passes the value through ByteConverter.convert before the
                    // check, unlike the email path.
                    FunSDK.CheckResetCodeXM(allocHandle(), ByteConverter.convert(email), getEditString(R.id.register_captcha_input), 0);
                }
                break;
            case R.id.ok_btn:
                // Checks run in order: empty password, missing or different confirmation, the 8 to
                // 32 rule, then equality with the known username. The first failure shows its
                // toast and stops.
                String pwd = getEditString(R.id.passwd);
                String surePwd = getEditString(R.id.surepwd);
                if (AppUtils.isBlank(pwd)) {
                    Toast.makeText(this, FunSDK.TS("Password_empty"), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (AppUtils.isBlank(surePwd) || !surePwd.equals(pwd)) {
                    Toast.makeText(this, FunSDK.TS("Password_not_same"), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!InputValidator.isValidPassword8to32(pwd)) {
                    Toast.makeText(this, FunSDK.TS("edit_pwd_error5"), Toast.LENGTH_SHORT).show();
                    return;
                }
                // username stays null until a code result arrives, and equals(null) is false, so
                // this check passes in that case.
                if (pwd.equals(username)) {
                    Toast.makeText(this, FunSDK.TS("TR_Pwd_Same_Username"), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The route follows the stored email field, not the current input, so editing the
                // address after verification has no effect here.
                if (DensityUtil.isEmail(email)) {
                    FunSDK.SysChangePwdByEmail(allocHandle(), email, pwd, 0);
                } else {
                    FunSDK.ResetPwdXM(allocHandle(), email, pwd, 0);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // For every request, a negative result code is reported and processing stops, so none of
        // the state changes below happen on failure.
        if (msg.arg1 < 0) {
            ErrorReporter.getInstance().reportError(msg.what, msg.arg1, msgContent.str, false);
            return 0;
        }
        switch (msg.what) {
            case 5014: // 验证码已发送，开始倒计时
            case 5043:
                // Sending message 3 makes messageHandler disable the button and start a 120-second
                // countdown on it.
                username = msgContent.str;
                userNameText.setText(FunSDK.TS("forget_username_is") + msgContent.str);
                messageHandler.sendEmptyMessage(3);
                break;
            case 5015: // 验证码校验通过
            case 5044:
                try {
                    // Expects a nested shape such as {"data":{"data":"name"}}. The countdown is
                    // stopped and username replaced only when both levels exist; in every case
                    // forget_btn is then hidden and the user info row is shown.
                    JSONObject result = new JSONObject(msgContent.str);
                    if (result.has("data")) {
                        JSONObject httpResult = result.getJSONObject("data");
                        if (httpResult.has("data")) {
                            countDownButton.stop();
                            username = httpResult.getString("data");
                            userNameText.setText(FunSDK.TS("forget_username_is") + username);
                        }
                    }
                } catch (JSONException e) {
                    // A parse error is only logged. The layout still switches, keeping the
                    // username from the earlier code result.
                    e.printStackTrace();
                }

                ((Button) findViewById(R.id.forget_btn)).setVisibility(View.GONE);
                ((LinearLayout) findViewById(R.id.user_info)).setVisibility(View.VISIBLE);
                break;
            case 5016: // 密码重置成功
            case 5045:
                Toast.makeText(this, FunSDK.TS("Reset_S"), Toast.LENGTH_SHORT).show();
                // The username is stored under user_username before the login screen opens, and
                // finish closes this screen.
                PreferenceStore.getInstance(this).putString("user_username", username);
                startActivity(new Intent(this, LoginPageActivity.class));
                finish();
                break;
            default:
                break;
        }
        return 0;
    }

    @Override
    public void initData(Bundle bundle) {
        setContentView(R.layout.activity_forget_user_pwd);
        // This activity is the countdown's listener, so ticks and the end of the countdown arrive
        // in onCountDownTick and onCountDownFinished.
        countDownButton = ((CountDownView) findViewById(R.id.register_get_captcha_btn));
        countDownButton.setXMCountDownListener(this);
        emailInput = ((EditText) findViewById(R.id.email));
        emailInput.requestFocus();
        showPwdIcon = (ImageView) findViewById(R.id.img_show_pwd);
        showConfirmPwdIcon = (ImageView) findViewById(R.id.img_show_confirm_pwd);
        userNameText = (TextView) findViewById(R.id.user_name);
        passwordInput = (EditText) findViewById(R.id.passwd);
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int begin, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Spaces are removed on every edit, and the caret is moved to the end.
                if (passwordInput.getText().toString().contains(" ")) {
                    String pwd = passwordInput.getText().toString();
                    pwd = pwd.replace(" ", "");
                    passwordInput.setText(pwd);
                    passwordInput.setSelection(passwordInput.getText().toString().length());
                } else {
                    // A character count smaller than the byte count means the text holds a
                    // character that takes more than one byte in the platform charset, and the
                    // last character is dropped. Because setText fires this watcher again,
                    // dropping repeats until the counts match. With UTF-8, "aéb" has 3 characters
                    // and 4 bytes, becomes "aé" (2 and 3), then "a" (1 and 1).
                    if (passwordInput.getText().toString().length() < passwordInput.getText().toString().getBytes().length) {
                        if (passwordInput.getText().toString().length() == 1) {
                            passwordInput.setText("");
                        } else {
                            passwordInput.setText(passwordInput.getText().toString().substring(0, passwordInput.getText().toString().length() - 1));
                        }
                        passwordInput.setSelection(passwordInput.getText().toString().length());
                    }
                }
            }
        });
        pwdLevelText = (TextView) findViewById(R.id.tv_pwd_level);
        InputValidator.bindPasswordStrengthView(this, passwordInput, pwdLevelText);
        // 不支持手机号时提示输入邮箱
        if (!AppConfig.supportsMobile(this)) {
            emailInput.setHint(FunSDK.TS("Please_enter_your_email_address"));
        }
        FunSDK.SysInitNet("", 0);
    }

    /**
     * Created with the activity on the main thread, so countdown callbacks posted here update the
     * button on the UI thread. Message 2 carries the remaining seconds in arg1, 3 starts the
     * countdown, and 4 re-enables the button.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 4://倒计时结束
                    countDownButton.setEnabled(true);
                    countDownButton.setText(FunSDK.TS("get_captcha"));
                    break;
                case 3://发送一次验证码之后
                    countDownButton.setEnabled(false);
                    countDownButton.start(120);
                    break;
                case 2:
                    countDownButton.setEnabled(false);
                    // For a tick of 57, the button reads 57 followed by the translated Second
                    // text.
                    countDownButton.setText(msg.arg1 + FunSDK.TS("Second"));
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    @Override
    public void onCountDownTick(int secondsRemaining) {
        // Message.obtain takes a pooled message; arg1 carries the remaining seconds to case 2 of
        // the handler.
        Message msg = Message.obtain();
        msg.what = 2;
        msg.arg1 = secondsRemaining;
        messageHandler.sendMessage(msg);
    }

    @Override
    public void onCountDownStart() {

    }

    @Override
    public void onCountDownFinished() {
        // Message 4 restores the button's get_captcha text and re-enables it so a new code can be
        // requested.
        messageHandler.sendEmptyMessage(4);
    }
}
