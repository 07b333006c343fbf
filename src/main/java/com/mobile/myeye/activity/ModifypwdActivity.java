/*
 * Another password-change screen: it checks the user name, old and new passwords locally, then
 * sends SysPswChange and waits for message 5003 in OnFunSDKResult. initData inflates the modifypwd
 * layout, init binds the fields and buttons, and the activity is then registered with
 * MyEyeApplication. A size listener on the root layout moves the form when the keyboard shows or
 * hides. Cancel and back both set RESULT_CANCELED with an intent naming LoginPageActivity and
 * finish.
 */
package com.mobile.myeye.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.base.BaseActivity;
import app.util.AppUtils;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.view.InputMethodRelativeLayout;
import com.taba.cctvpro.R;

import ui.ErrorReporter;
import ui.dialog.LoadingDialog;

public class ModifypwdActivity extends BaseActivity {

    public InputMethodRelativeLayout rootLayout;
    public LinearLayout              modifyLayout;
    public EditText                  usernameEdit;
    public EditText                  oldPwdEdit;
    public EditText                  newPwdEdit;
    public EditText                  surePwdEdit;
    public Button                    okButton;
    public Button                    cancelButton;

    @Override
    public void onViewClick(int id) {

        switch (id) {
            case R.id.ok_btn:
                // SysInitNet runs on every OK click, before any check, so it also runs when the
                // input is then rejected.
                FunSDK.SysInitNet("", 0);
                String username = usernameEdit.getText().toString();
                if (AppUtils.isBlank(username)) {
                    Toast.makeText(this, FunSDK.TS("UserNameEmpty"), Toast.LENGTH_SHORT).show();
                } else if (!AppUtils.matchesRegex(username, "([\u4e00-\u9fa5]|[a-zA-Z0-9_]){4,32}$")) {
                    Toast.makeText(this, FunSDK.TS("Invalid_Username"), Toast.LENGTH_SHORT).show();
                } else if (AppUtils.isBlank(newPwdEdit.getText().toString())
                        || AppUtils.isBlank(oldPwdEdit.getText().toString())) {
                    Toast.makeText(getApplicationContext(),
                            FunSDK.TS("Password_empty"), Toast.LENGTH_SHORT).show();
                } else {
                    // The confirm field must equal the new password exactly, including case.
                    if (!surePwdEdit.getText().toString().equals(newPwdEdit.getText().toString())) {
                        Toast.makeText(getApplicationContext(),
                                FunSDK.TS("Password_not_same"), Toast.LENGTH_SHORT).show();
                    } else {
                        // The dialog is re-initialised with this activity when it has none or its
                        // activity is finishing, so it is not shown on a closing screen.
                        if (LoadingDialog.getActivity() == null
                                || LoadingDialog.getActivity().isFinishing()) {
                            LoadingDialog.init(this);
                        }
                        LoadingDialog.show(FunSDK.TS("Waiting2"));
                        // getEditString reads the same ids that init bound to the fields, so the
                        // validated text is what is sent.
                        FunSDK.SysPswChange(this.allocHandle(),
                                this.getEditString(R.id.username),
                                this.getEditString(R.id.oldpasswd),
                                this.getEditString(R.id.newpasswd), 0);
                    }

                }

                break;
            case R.id.cancel_btn:
                setResult(RESULT_CANCELED,
                        new Intent(ModifypwdActivity.this, LoginPageActivity.class));
                finish();
                break;
            case R.id.back_btn:
                setResult(RESULT_CANCELED,
                        new Intent(ModifypwdActivity.this, LoginPageActivity.class));
                finish();
                break;
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // Only message 5003 is handled, and only it dismisses the loading dialog; on success the
        // screen closes, and on failure it stays open.
        switch (msg.what) {
            case 5003:
                LoadingDialog.dismiss();
                if (msg.arg1 < 0) {
                    ErrorReporter.getInstance().showError(msg.what, msg.arg1, msgContent.str, false);
                } else {
                    Toast.makeText(this, FunSDK.TS("Modify_pwd_success"), Toast.LENGTH_SHORT).show();
                    ModifypwdActivity.this.finish();
                }
                break;
        }
        return 0;
    }

    @Override
    public void initData(Bundle arg0) {
        this.setContentView(R.layout.modifypwd);
        init();
        MyEyeApplication.getInstance().registerActivity(ModifypwdActivity.this);
    }

    /**
     * 初始化
     */
    public final void init() {
        okButton = (Button) findViewById(R.id.ok_btn);
        cancelButton = (Button) findViewById(R.id.cancel_btn);
        rootLayout = (InputMethodRelativeLayout) findViewById(R.id.layoutRoot);// 根布局
        modifyLayout = (LinearLayout) findViewById(R.id.ll_modifypwd);

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        usernameEdit = (EditText) findViewById(R.id.username);
        oldPwdEdit = (EditText) findViewById(R.id.oldpasswd);
        newPwdEdit = (EditText) findViewById(R.id.newpasswd);
        surePwdEdit = (EditText) findViewById(R.id.surepwd);

        // isShow true gives the form CENTER_VERTICAL gravity, and false gives CENTER.
        rootLayout.setOnSizeChangedListenner(new InputMethodRelativeLayout.OnSizeChangedListener() {
            @Override
            public void onSizeChanged(boolean isShow, int l, int t) {
                if (isShow) {
                    modifyLayout.setGravity(Gravity.CENTER_VERTICAL);
                } else {
                    modifyLayout.setGravity(Gravity.CENTER);
                }
            }
        });
        // Touches on the root layout are passed to this activity's touch handling.
        rootLayout.setOnTouchListener(this);
    }
}
