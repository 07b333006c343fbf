/*
 * Lets a user who signed in through a third-party login attach an account with a username and
 * password. The launching intent supplies the login type, which only picks the icon, and is later
 * handed back as the result data. Binding starts either from typed credentials checked by
 * checkInput or from credentials returned by the registration screen. In both cases the SDK reply
 * arrives in OnFunSDKResult, which closes the screen with RESULT_OK on success. Skipping also
 * returns RESULT_OK, marked by the "Skip" action.
 */
package com.mobile.myeye.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.taba.cctvpro.R;
import com.ui.controls.XCRoundRectImageView;

import app.base.BaseActivity;
import app.util.AppUtils;

import ui.ErrorReporter;
import ui.dialog.LoadingDialog;

public class BindXMAccountActivity extends BaseActivity{
    /**
     * Launching intent, kept so the same object can be returned through setResult on success or
     * skip.
     */
    public Intent intent;

    public TextView skipButton;
	public ImageView loginIcon;
	public XCRoundRectImageView bindNowButton;
	public TextView registerNowButton;
    public LinearLayout registerLayout;
    public LinearLayout bindingGuideLayout;

	/**
	 * Read from the "Login_type" extra, where -1 means the extra was absent. Values 4, 5 and 6
	 * choose the icon; any other value leaves the layout's default image.
	 */
	public int loginType;
	/**
	 * Credentials last read from the form or from the registration result; the SDK bind call sends
	 * these fields.
	 */
	public String username,password;
	
	@Override
	public void initData(Bundle bundle) {
		setContentView(R.layout.bind_wx);

		intent = getIntent();
		loginType = intent.getIntExtra("Login_type", -1);
		// A missing login type closes the screen.
		if (loginType == -1) {
			finish();
		}

		initViews(loginType);
	}

    public final void initViews(int loginType) {
		skipButton = (TextView) findViewById(R.id.tv_skip);
		loginIcon = (ImageView) findViewById(R.id.ic_login_by);
		bindNowButton = (XCRoundRectImageView) findViewById(R.id.bind_now);
		registerNowButton = (TextView) findViewById(R.id.btn_register_now);
		registerLayout = (LinearLayout) findViewById(R.id.ll_register);
		bindingGuideLayout = (LinearLayout) findViewById(R.id.guide_account_binding);

		bindNowButton.setText(FunSDK.TS("Immediately_Bind"));

		loginIcon.setOnClickListener(this);
		bindNowButton.setOnClickListener(this);
		registerNowButton.setOnClickListener(this);
		skipButton.setOnClickListener(this);

		switch (loginType) {
			case 4:
				loginIcon.setImageResource(R.drawable.ic_wx_bind);
				break;
			case 5:
				loginIcon.setImageResource(R.drawable.ic_google_bind);
				break;
			case 6:
				loginIcon.setImageResource(R.drawable.ic_facebook_bind);
				break;
			default:
				break;

		}


	}
	
	@Override
	public void onViewClick(int viewId) {
		switch (viewId) {
		case R.id.btn_ok:
			if (!checkInput()) {
				break;
			}
			// The dialog cannot be cancelled, so it blocks further input until OnFunSDKResult
			// dismisses it.
			LoadingDialog.show(FunSDK.TS("Logining2"));
			LoadingDialog.setCancelable(false);
			FunSDK.SysBindingAccount(allocHandle(), username, password, 0);
			break;
		case R.id.back_btn:
			finish();
			break;
		case R.id.btn_register_now:
			// The registration result comes back through onActivityResult, which binds with the
			// new credentials; the form is shown meanwhile so those fields can be filled.
			startActivityForResult(new Intent(BindXMAccountActivity.this, RegitsterActivity.class), 0);
			registerLayout.setVisibility(View.VISIBLE);
			bindingGuideLayout.setVisibility(View.GONE);
			break;
		case R.id.bind_now:
			registerLayout.setVisibility(View.VISIBLE);
			bindingGuideLayout.setVisibility(View.GONE);
			break;
		case R.id.tv_skip:
			// Both a skip and a successful bind use RESULT_OK, so the action set here is what
			// tells them apart.
			intent.setAction("Skip");
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		default:
				break;
		}
	}
	
	/**
	 * Reads both fields into username and password, shows the first failing rule as a toast and
	 * returns false; the password is checked only for blankness.
	 */
	public final boolean checkInput() {
		username = getEditString(R.id.username);
		password = getEditString(R.id.passwd);

		if (AppUtils.isBlank(username)) {
			Toast.makeText(this, FunSDK.TS("UserNameEmpty"), Toast.LENGTH_SHORT).show();
			return false;
		}

        // The pattern allows 4 to 32 characters, each a CJK ideograph in U+4E00 to U+9FA5 or an
        // ASCII letter, digit or underscore; "abc" is rejected as too short.
        if (!AppUtils.matchesRegex(username, "([\u4e00-\u9fa5]|[a-zA-Z0-9_]){4,32}$")) {
            Toast.makeText(this, FunSDK.TS("Invalid_Username"), Toast.LENGTH_SHORT).show();
            return false;
        }
		
		if (AppUtils.isBlank(password)) {
			Toast.makeText(this, FunSDK.TS("Password_empty"), Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		// Every reply dismisses the loading dialog, including codes this switch ignores.
		LoadingDialog.dismiss();
		switch (msg.what) {
			case 8504:
				// A negative arg1 signals failure and is passed, with the SDK's message text, to
				// the error reporter; the screen stays open for another attempt.
				if (msg.arg1 >= 0) {
					setResult(Activity.RESULT_OK, intent);
					finish();
				} else {
					ErrorReporter.getInstance().report(msg.what, msg.arg1, msgContent.str, false);
				}
				break;
		}
		return 0;
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
		// Only this result code carries credentials; any other result, including a cancelled
		// registration, leaves the form unchanged.
		if (resultCode == 0x3EA) {
			 username = data.getStringExtra("username");
			 password = data.getStringExtra("password");

			// The fields are filled so the user sees the credentials being bound and can retry
			// from the form if the bind fails.
			setEditText(R.id.username, username);
			setEditText(R.id.passwd, password);

			LoadingDialog.show(FunSDK.TS("Logining2"));
			LoadingDialog.setCancelable(false);
			FunSDK.SysBindingAccount(allocHandle(), username, password, 0);

        }
    }
}
