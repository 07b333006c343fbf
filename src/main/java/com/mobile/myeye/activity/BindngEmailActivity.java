/*
 * Binds an email address to the signed-in account in two steps. The stored username and password
 * are loaded once in initViews and sent with both SDK calls: one requests a code for the typed
 * address, the other submits the address and the code. SDK replies reach OnFunSDKResult, which
 * either reports an error or drives the code button through the handler. The button's countdown
 * callbacks also post to that handler, so all button updates run on the main thread. A successful
 * bind closes the screen with result code 1.
 */
package com.mobile.myeye.activity;

import app.device.PasswordManager;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.myeye.widget.CountDownView;
import com.taba.cctvpro.R;

import app.base.BaseActivity;
import app.util.NetworkUtils;
import app.util.PreferenceStore;
import util.DensityUtil;

import listener.CountDownListener;

import ui.ErrorReporter;

/**
 * 绑定邮箱
 */
public class BindngEmailActivity extends BaseActivity implements CountDownListener{
	/**
	 * Address with all spaces removed, refreshed on each click before it is validated.
	 */
	public String email;
	public EditText emailInput;
	public EditText captchaInput;
	public Button okButton;
	/**
	 * Serves as both the request button and the timer; it is disabled while counting, so another
	 * request waits until the countdown ends.
	 */
	public CountDownView captchaButton;
	public String userName;
	/**
	 * Account password from PasswordManager; both SDK calls send it together with userName.
	 */
	public String userKey;
	
	@Override
	public void initData(Bundle bundle)
	{
		setContentView(R.layout.activity_binding_email);
		initViews();
		initData();
	}
	
	@Override
	public void onViewClick(int viewId)
	{
		switch (viewId) {
		case R.id.binding_title_back:
			finish();
			break;
		case R.id.binding_get_captcha_btn:
			// The network check runs first, so no dialog is shown when the request cannot be sent.
			if (NetworkUtils.getNetworkType(this) == NetworkUtils.TYPE_NONE) {
				Toast.makeText(this, FunSDK.TS("network_disabled"),Toast.LENGTH_SHORT).show();
				return;
			}
			email = getEditString(R.id.binding_email);
			email = email.replace(" ", "");
			if (!DensityUtil.isValidEmail(email)) {
				Toast.makeText(this, FunSDK.TS("moblie_error"), Toast.LENGTH_SHORT).show();
				return;
			}
			// Stays up until OnFunSDKResult dismisses it; it cannot be cancelled, which prevents
			// overlapping requests.
			getLoadingDialog().show();
			getLoadingDialog().setCancelable(false);
			if (DensityUtil.isValidEmail(email)) {
				sendEmailCode();
			}
			
			break;
		case R.id.binding_ok_btn:
			if (NetworkUtils.getNetworkType(this) == NetworkUtils.TYPE_NONE) {
				Toast.makeText(this, FunSDK.TS("network_disabled"),Toast.LENGTH_SHORT).show();
				return;
			}
			email = getEditString(R.id.binding_email);
			email = email.replace(" ", "");
			if (!DensityUtil.isValidEmail(email)) {
				Toast.makeText(this, FunSDK.TS("moblie_error"), Toast.LENGTH_SHORT).show();
				return;
			}
			// Only emptiness is checked; the code's length and characters are sent unchecked.
			if (DensityUtil.isEmpty(getEditString(R.id.binding_captcha_input))) {
				Toast.makeText(this, FunSDK.TS("forget_code_null"), Toast.LENGTH_SHORT).show();
				return;
			}

			getLoadingDialog().show();
			getLoadingDialog().setCancelable(false);

			captchaButton.stop();
			if(DensityUtil.isValidEmail(email)) {
				bindEmail();
			}
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * A Handler built with no looper binds to the thread that constructs the activity, the main
	 * thread, so countdown callbacks can update the button from whichever thread delivers them.
	 */
	public Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what) {
			case 2:
				captchaButton.setEnabled(false);
				// For example, arg1 45 shows "45" followed by the localized unit text.
				captchaButton.setText( msg.arg1 + FunSDK.TS("Second"));
				break;
			case 3:
				captchaButton.setEnabled(false);
				// Starts a 120-second countdown; its ticks then arrive as message 2 and its end as
				// message 4, which re-enables the button.
				captchaButton.start(120);
				break;
			case 4:
				captchaButton.setEnabled(true);
				captchaButton.setText(FunSDK.TS("get_captcha"));
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCountDownTick(int secondsUntilFinished) {
		Message msg = Message.obtain();
		msg.what = 2;
		msg.arg1 = secondsUntilFinished;
		handler.sendMessage(msg);
	}

	@Override
	public void onCountDownFinished() {
		handler.sendEmptyMessage(4);
	}

	@Override
	public void onCountDownStart() {
	}
	
	public final void initData()
	{

	}
	
	public final void sendEmailCode() {
		FunSDK.SysSendBindingEmailCode(allocHandle(), email, userName, userKey, 0);
	}

	public final void initViews() {
		emailInput = (EditText) findViewById(R.id.binding_email);
		captchaButton = (CountDownView) findViewById(R.id.binding_get_captcha_btn);
		captchaButton = (CountDownView) findViewById(R.id.binding_get_captcha_btn);
		captchaInput = (EditText) findViewById(R.id.binding_captcha_input);
		okButton = (Button) findViewById(R.id.binding_ok_btn);
		findViewById(R.id.binding_title_back).setOnClickListener(this);
		okButton.setOnClickListener(this);
		captchaButton.setOnClickListener(this);
		captchaButton.setXMCountDownListener(this);
		userName = PreferenceStore.getInstance(this).getString("user_username", "");
		userKey = PasswordManager.getInstance(this).getUserPassword(this);
	}

	public final void bindEmail() {
		// Reads the fields again instead of using email; spaces are stripped from the address but
		// the code is sent as typed.
		FunSDK.SysBindingEmail(allocHandle(), userName, userKey, emailInput.getText().toString().replace(" ", ""), captchaInput.getText().toString(), 0);
	}

	
	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		// Dismissed on every reply, before the error check, so a failure never leaves the dialog
		// showing.
		getLoadingDialog().dismiss();
		if(msg.arg1 < 0) {
			ErrorReporter.getInstance().report(msg.what, msg.arg1, msgContent.str, false);
			return 0;
		}
		switch(msg.what) {
			// 5050 and 5054 are handled alike: both start the countdown on the code button.
			case 5050:
				handler.sendEmptyMessage(3);
				break;
			case 5054:
				handler.sendEmptyMessage(3);
				break;
			// 5051 and 5055 are handled alike: a toast, result code 1 to the caller, then close.
			case 5051:
				Toast.makeText(this, FunSDK.TS("bindingSuccess"), Toast.LENGTH_SHORT).show();
				setResult(1);
				finish();
				break;
			case 5055:
				Toast.makeText(this, FunSDK.TS("bindingSuccess"), Toast.LENGTH_SHORT).show();
				setResult(1);
				finish();
				break;
			default:
				break;
		}
		return 0;
	}

	@Override
	public void onDestroy()
	{
		// Stopping the countdown here keeps its callbacks from posting to the handler after the
		// views are gone.
		captchaButton.stop();
		super.onDestroy();
	}
}
