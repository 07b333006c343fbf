package com.mobile.myeye.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.EditText;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.taba.cctvpro.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.base.BaseActivity;
import app.device2.DeviceManager;
import app.util.AppUtils;
import app.util.InputValidator;
import config.ByteConverter;
import ui.ErrorReporter;

/**
 * Second step of a device password reset: the user enters the verification code sent to the
 * phone or email bound to the device (or gets the security code filled in), and a new password.
 * The device checks the code with CheckVerifyCode; on success the password is set with
 * SetNewPassword, the same way RetrievePasswordActivity does after the safety answers.
 */
public class CheckVerifyCodeActivity extends BaseActivity {
	public String deviceSn;
	public EditText codeInput, pwdInput, confirmPwdInput;

	/**
	 * Opens the screen for the given serial. A non-empty code is filled in; an empty one is
	 * typed by the user.
	 */
	public static void launch(Context context, String devSn, String verifyCode) {
		Intent intent = new Intent(context, CheckVerifyCodeActivity.class);
		intent.putExtra("DevSN", devSn);
		intent.putExtra("VerifyCode", verifyCode);
		context.startActivity(intent);
	}

	@Override
	public void initData(Bundle bundle) {
		setContentView(R.layout.activity_check_verify_code);
		deviceSn = getIntent().getStringExtra("DevSN");
		codeInput = (EditText) findViewById(R.id.et_verify_code);
		pwdInput = (EditText) findViewById(R.id.et_pwd);
		confirmPwdInput = (EditText) findViewById(R.id.et_confirmPwd);
		String code = getIntent().getStringExtra("VerifyCode");
		if (code != null) {
			codeInput.setText(code);
		}
	}

	@Override
	public void onViewClick(int viewId) {
		switch (viewId) {
		case R.id.back:
			finish();
			break;
		case R.id.btn_save:
			String code = codeInput.getText().toString().trim();
			if (AppUtils.isBlank(code)) {
				Toast.makeText(getApplicationContext(), FunSDK.TS("forget_code_null"), Toast.LENGTH_SHORT).show();
				return;
			}
			String pwd = pwdInput.getText().toString().trim();
			if (!InputValidator.isValidPassword8to64(pwd)) {
				Toast.makeText(getApplicationContext(), FunSDK.TS("TR_Dev_Pwd_Edit_Error"), Toast.LENGTH_SHORT).show();
				return;
			}
			if (!pwd.equals(confirmPwdInput.getText().toString().trim())) {
				Toast.makeText(getApplicationContext(), FunSDK.TS("Password_not_same"), Toast.LENGTH_SHORT).show();
				return;
			}
			JSONObject json = new JSONObject();
			try {
				json.put("Name", "CheckVerifyCode");
				json.put("SessionId", "0x1");
				JSONObject paramObj = new JSONObject();
				paramObj.put("VerifyCode", code);
				json.put("CheckVerifyCode", paramObj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			FunSDK.DevConfigJsonNotLogin(allocHandle(), deviceSn, "CheckVerifyCode", json.toString(), 1650, -1, 0, 5000, 0);
			break;
		}
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		// Not-logged-in config replies arrive as 5150, told apart by the command name.
		if (msg.what == 5150) {
			if ("CheckVerifyCode".equals(msgContent.str)) {
				if (msg.arg1 < 0) {
					ErrorReporter.getInstance().showError(msg.what, msg.arg1, msgContent.str, false);
				} else {
					setNewPassword();
				}
			} else if ("SetNewPassword".equals(msgContent.str)) {
				if (msg.arg1 < 0) {
					Toast.makeText(getApplicationContext(), FunSDK.TS("reset_pwd_fail"), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), FunSDK.TS("Reset_S"), Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		}
		return 0;
	}

	/** Sends the new password for the device's login name ("admin" for an unknown device). */
	public final void setNewPassword() {
		JSONObject json = new JSONObject();
		try {
			json.put("Name", "SetNewPassword");
			json.put("SessionId", "0x1");
			JSONObject paramObj = new JSONObject();
			String loginName = "admin";
			if (DeviceManager.getInstance().containsDevice(deviceSn)) {
				SDBDeviceInfo devInfo = DeviceManager.getInstance().selectDevice(deviceSn);
				loginName = ByteConverter.bytesToString(devInfo.st_4_loginName);
			}
			paramObj.put("UserName", loginName);
			paramObj.put("NewPassword", pwdInput.getText().toString().trim());
			json.put("SetNewPassword", paramObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		FunSDK.DevConfigJsonNotLogin(allocHandle(), deviceSn, "SetNewPassword", json.toString(), 1650, -1, 0, 5000, 0);
	}
}
