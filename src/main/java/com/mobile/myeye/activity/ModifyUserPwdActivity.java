/*
 * Changes the account password. The user name is prefilled from PreferenceStore, three ButtonCheck
 * controls show or hide the old, new and confirm fields, and a strength label follows the new
 * password. On OK, validateInput checks the fields in a fixed order and stops at the first failure
 * with a toast. If every check passes, submitNewPassword sends SysEditPwdXM and shows a loading
 * dialog. OnFunSDKResult closes the dialog and reports failures. On message 5013 it stores the new
 * password through PasswordManager and finishes, and on 5039 it sends the same request again.
 */
package com.mobile.myeye.activity;

import app.device.PasswordManager;

import android.os.Bundle;
import android.os.Message;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.base.BaseActivity;
import app.util.InputValidator;
import app.util.NetworkUtils;
import app.util.PreferenceStore;
import util.StringUtils2;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.taba.cctvpro.R;
import com.ui.controls.ButtonCheck;

import ui.ErrorReporter;
import ui.dialog.LoadingDialog;

public class ModifyUserPwdActivity extends BaseActivity {

    public ButtonCheck oldPwdToggle;
    public ButtonCheck newPwdToggle;
    public ButtonCheck sureToggle;
    public Button okButton;
    public TextView   pwdLevelView;

    @Override
    public void onViewClick(int id) {
        switch (id) {
            case R.id.user_modify_back:
                finish();
                break;

            case R.id.modify_show_old_pwd_iv:
                // Each visibility case sets its button's checked state to whatever
                // togglePasswordVisibility returns for the matching field.
                if (this.togglePasswordVisibility(R.id.modify_old_pwd)) {
                    ((ButtonCheck) findViewById(R.id.modify_show_old_pwd_iv)).setChecked(true);
                } else {
                    ((ButtonCheck) findViewById(R.id.modify_show_old_pwd_iv)).setChecked(false);
                }
                break;
            case R.id.modify_show_new_pwd_iv:
                if (this.togglePasswordVisibility(R.id.modify_new_pwd)) {
                    ((ButtonCheck) findViewById(R.id.modify_show_new_pwd_iv)).setChecked(true);
                } else {
                    ((ButtonCheck) findViewById(R.id.modify_show_new_pwd_iv)).setChecked(false);
                }
                break;
            case R.id.modify_show_sure_pwd_iv:
                if (this.togglePasswordVisibility(R.id.modify_sure_pwd)) {
                    ((ButtonCheck) findViewById(R.id.modify_show_sure_pwd_iv)).setChecked(true);
                } else {
                    ((ButtonCheck) findViewById(R.id.modify_show_sure_pwd_iv)).setChecked(false);
                }
                break;
            case R.id.modify_ok_btn:
                submitNewPassword();
                break;

        }
    }

    @Override
    public void initViews() {
        // Only the back view gets this activity as click listener here; the OK button gets it in
        // bindPasswordViews, and the three visibility buttons get their own OnCheckListener there.
        findViewById(R.id.user_modify_back).setOnClickListener(this);
    }

    public void loadUsername() {
        // The stored name is copied into the field only when it is not empty; otherwise the field
        // keeps what the layout gives it.
        String username = PreferenceStore.getInstance(this).getString("user_username", "");
        if (!StringUtils2.isEmpty(username)) {
            this.setEditText(R.id.modify_username, username);
        }
    }

    public void bindPasswordViews() {
        oldPwdToggle = (ButtonCheck) findViewById(R.id.modify_show_old_pwd_iv);
        // Each listener toggles the password field that matches its button and returns true.
        oldPwdToggle.setOnButtonClick(new ButtonCheck.OnCheckListener() {

            @Override
            public boolean onButtonClick(ButtonCheck buttonCheck, boolean checked) {
                togglePassword(R.id.modify_old_pwd);
                return true;
            }
        });
        newPwdToggle = (ButtonCheck) findViewById(R.id.modify_show_new_pwd_iv);
        newPwdToggle.setOnButtonClick(new ButtonCheck.OnCheckListener() {

            @Override
            public boolean onButtonClick(ButtonCheck buttonCheck, boolean checked) {
                togglePassword(R.id.modify_new_pwd);
                return true;
            }
        });
        sureToggle = (ButtonCheck) findViewById(R.id.modify_show_sure_pwd_iv);
        sureToggle.setOnButtonClick(new ButtonCheck.OnCheckListener() {
            @Override
            public boolean onButtonClick(ButtonCheck buttonCheck, boolean checked) {
                togglePassword(R.id.modify_sure_pwd);
                return true;
            }
        });

        okButton = (Button) findViewById(R.id.modify_ok_btn);
        okButton.setOnClickListener(this);

        this.pwdLevelView = (TextView) findViewById(R.id.tv_pwd_level);
        // The strength label is tied to the new password field only; the old and confirm fields
        // have no label.
        InputValidator.bindPasswordStrengthView(this, (EditText) findViewById(R.id.modify_new_pwd), this.pwdLevelView);
    }

    /**
     * The checks run in this order: user name empty, old password empty, new password empty, the
     * isValidPassword8to32 rule, new password equal to the user name, confirm mismatch, then no
     * network. Only the first failure is shown. For example, user "camera01" with new password
     * "camera01" stops at TR_Pwd_Same_Username, while "Camera01" passes that check because equals
     * is case-sensitive.
     */
    public final boolean validateInput() {
        if (StringUtils2.isEmpty(getEditString(R.id.modify_username))) {
            Toast.makeText(this, FunSDK.TS("UserNameEmpty"), Toast.LENGTH_SHORT).show();
            return false;
        } else if (StringUtils2.isEmpty(getEditString(R.id.modify_old_pwd))) {
            Toast.makeText(this, FunSDK.TS("Password_empty"), Toast.LENGTH_SHORT).show();
            return false;
        } else if (StringUtils2.isEmpty(getEditString(R.id.modify_new_pwd))) {
            Toast.makeText(this, FunSDK.TS("Password_empty"), Toast.LENGTH_SHORT).show();
            return false;
        } else if (!InputValidator.isValidPassword8to32(getEditString(R.id.modify_new_pwd))) {
            Toast.makeText(this, FunSDK.TS("edit_pwd_error5"), Toast.LENGTH_SHORT).show();
            return false;
        } else if(getEditString(R.id.modify_new_pwd).equals(getEditString(R.id.modify_username))) {
            Toast.makeText(this, FunSDK.TS("TR_Pwd_Same_Username"), Toast.LENGTH_SHORT).show();
            return false;
        } else if (!StringUtils2.isEqual(getEditString(R.id.modify_new_pwd), getEditString(R.id.modify_sure_pwd))) {
            Toast.makeText(this, FunSDK.TS("Password_not_same"), Toast.LENGTH_SHORT).show();
            return false;
        } else if (NetworkUtils.getNetworkType(this) == NetworkUtils.TYPE_NONE) {
            Toast.makeText(getApplicationContext(), FunSDK.TS("EE_DVR_SDK_NET_ERROR"), Toast.LENGTH_SHORT)
                    .show();
            return false;
        } else {

            return true;
        }
    }

    public final void submitNewPassword() {
        if (!this.validateInput()) {
            return;
        }
        // The result arrives in OnFunSDKResult through the handle from allocHandle; the fields are
        // read at the moment of the call.
        FunSDK.SysEditPwdXM(this.allocHandle(),
                this.getEditString(R.id.modify_username),
                this.getEditString(R.id.modify_old_pwd),
                this.getEditString(R.id.modify_new_pwd), 0);
        // The dialog is shown after the request is sent, and OnFunSDKResult dismisses it first for
        // any message.
        LoadingDialog.show(FunSDK.TS("LOADING"));
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        LoadingDialog.dismiss();
        // A negative arg1 means failure: the error is shown and the screen stays open so the user
        // can correct the input.
        if (msg.arg1 < 0) {
            ErrorReporter.getInstance().showError(msg.what, msg.arg1, msgContent.str, false);
        } else {
            switch (msg.what) {
                case 5013: {
                    // The new password is read from the field again when the result arrives, not
                    // from a copy taken at submission.
                    PasswordManager.getInstance(this).saveUserPassword(this, this.getEditString(R.id.modify_new_pwd));
                    Toast.makeText(this, FunSDK.TS("Modify_pwd_success"),
                            Toast.LENGTH_LONG).show();
                    this.finish();
                }
                break;
                case 5039:
                    // The request is rebuilt from the current field values, so each 5039 result
                    // sends one more request.
                    FunSDK.SysEditPwdXM(this.allocHandle(),
                            this.getEditString(R.id.modify_username),
                            this.getEditString(R.id.modify_old_pwd),
                            this.getEditString(R.id.modify_new_pwd), 0);
                break;
                default:
                    break;
            }
        }
        return 0;
    }

    @Override
    public void initData(Bundle arg0) {
        this.setContentView(R.layout.activity_modify_user_password);
        this.loadUsername();
        this.bindPasswordViews();
        listenersEnabled = false;
    }
}
