/*
 * Binds a mobile number to the signed-in account in two steps: request a code for the number, then
 * submit the number with that code. The stored username and password are read once in initViews
 * and accompany both SDK requests. OnFunSDKResult dismisses the loading dialog, reports negative
 * results and otherwise either starts the code button's countdown or finishes with result code 1.
 * Countdown callbacks post to the handler, which updates the button on the main thread.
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
 * 绑定手机
 */
public class BindngPhoneActivity extends BaseActivity implements CountDownListener{
	/**
	 * Number with every space stripped, re-read from the field on each click before validation.
	 */
	public String mobile;
	public EditText mobileInput;
	public EditText captchaInput;
	public Button okButton;
	/**
	 * Acts as the code request button and as the timer, and stays disabled while the countdown
	 * runs.
	 */
	public CountDownView captchaButton;
	public String userName;
	/**
	 * Password from PasswordManager, sent alongside userName in both requests.
	 */
	public String userKey;
	
	@Override
	public void initData(Bundle bundle)
	{
		setContentView(R.layout.activity_binding_phone);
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
			// With no network, only a toast is shown and no dialog or request follows.
			if (NetworkUtils.getNetworkType(this) == NetworkUtils.TYPE_NONE) {
				Toast.makeText(this, FunSDK.TS("network_disabled"),Toast.LENGTH_SHORT).show();
				return;
			}
			mobile = getEditString(R.id.binding_mobile);
			mobile = mobile.replace(" ", "");
			// For example, " 138 0000 0000 " is checked as "13800000000" once its spaces are
			// removed.
			if (!DensityUtil.isValidMobile(mobile)) {
				Toast.makeText(this, FunSDK.TS("moblie_error"), Toast.LENGTH_SHORT).show();
				return;
			}
			// The non-cancelable dialog remains until the SDK reply dismisses it, which prevents
			// duplicate requests.
			getLoadingDialog().show();
			getLoadingDialog().setCancelable(false);
			if (DensityUtil.isValidMobile(mobile)) {
				sendPhoneCode();
			}
			
			break;
		case R.id.binding_ok_btn:
			if (NetworkUtils.getNetworkType(this) == NetworkUtils.TYPE_NONE) {
				Toast.makeText(this, FunSDK.TS("network_disabled"),Toast.LENGTH_SHORT).show();
				return;
			}
			mobile = getEditString(R.id.binding_mobile);
			mobile = mobile.replace(" ", "");
			if (!DensityUtil.isValidMobile(mobile)) {
				Toast.makeText(this, FunSDK.TS("moblie_error"), Toast.LENGTH_SHORT).show();
				return;
			}
			// An empty code stops submission; otherwise it is passed on without further checks.
			if (DensityUtil.isEmpty(getEditString(R.id.binding_captcha_input))) {
				Toast.makeText(this, FunSDK.TS("forget_code_null"), Toast.LENGTH_SHORT).show();
				return;
			}

			getLoadingDialog().show();
			getLoadingDialog().setCancelable(false);

			captchaButton.stop();
			if(DensityUtil.isValidMobile(mobile)) {
				bindPhone();
			}
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * Bound to the main thread that creates the activity, so countdown events from any thread end
	 * up changing the button there.
	 */
	public Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what) {
			case 2:
				captchaButton.setEnabled(false);
				// Shows the seconds left followed by the localized unit, for example "30" plus
				// that text.
				captchaButton.setText( msg.arg1 + FunSDK.TS("Second"));
				break;
			case 3:
				captchaButton.setEnabled(false);
				// Begins 120 seconds of countdown, whose ticks come back as message 2 and whose
				// end as message 4.
				captchaButton.start(120);
				break;
			case 4:
				captchaButton.setEnabled(true);
				// Re-enables the button and restores its label once the countdown ends.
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
	
	public final void sendPhoneCode() {
		FunSDK.SysSendBindingPhoneCode(allocHandle(), mobile, userName, userKey, 0);
	}

	public final void initViews() {
		mobileInput = (EditText) findViewById(R.id.binding_mobile);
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

	public final void bindPhone() {
		// The number is read from the field again with spaces removed; the code is sent exactly as
		// typed.
		FunSDK.SysBindingPhone(allocHandle(), userName, userKey, mobileInput.getText().toString().replace(" ", ""), captchaInput.getText().toString(), 0);
	}

	
	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		// Every reply, failed or not, dismisses the dialog first.
		getLoadingDialog().dismiss();
		if(msg.arg1 < 0) {
			ErrorReporter.getInstance().report(msg.what, msg.arg1, msgContent.str, false);
			return 0;
		}
		switch(msg.what) {
			// Both 5050 and 5054 start the countdown on the code button.
			case 5050:
				handler.sendEmptyMessage(3);
				break;
			case 5054:
				handler.sendEmptyMessage(3);
				break;
			// Both 5051 and 5055 toast success, set result code 1 and close.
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
		// Halts the countdown before teardown so no tick reaches the handler afterwards.
		captchaButton.stop();
		super.onDestroy();
	}
}
