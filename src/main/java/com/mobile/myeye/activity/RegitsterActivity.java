/*
 * Runs a three-step account sign-up: page 0 takes a phone number or email and requests a
 * verification code, page 1 takes that code, and page 2 takes username and password and submits.
 * Pages change only through switchPage, which keeps currentPage, the flipper and pageViews in
 * step, while the back key walks one page back before closing. Requests go out through FunSDK and
 * their answers come back in OnFunSDKResult, where sendSeq and requestSeq let late answers for
 * code sending and username checks be dropped. The Handler drives a one-second resend countdown
 * and a delayed username check.
 */
package com.mobile.myeye.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.taba.cctvpro.R;
import com.ui.controls.ButtonCheck;

import app.base.BaseActivity;
import ui.ErrorReporter;
import ui.dialog.LoadingDialog;
import app.util.AppConfig;
import app.util.InputValidator;
import app.util.NetworkUtils;
import app.util.PreferenceStore;
import util.DensityUtil;

public class RegitsterActivity extends BaseActivity {

	public ViewFlipper viewFlipper;
	/**
	 * Indexed by page number 0 to 2 in the same order as the flipper's children, so switchPage can
	 * hide the old page and show the new one.
	 */
	public View[] pageViews;
	public EditText passwordEdit, passwordConfirmEdit, usernameEdit;
	public TextView errorInfoView;
	public Button getCodeButton, jumpCodeButton, jumpCodeButton2;

	public ButtonCheck showPasswordCheck, showPasswordCheck2, userCheckButton;

	public CheckBox checkBox;
	public EditText mobileEdit;
	public TextView pwdLevelView;

	/**
	 * lastUsername is the text last sent for a username check, and a new check is only made when
	 * the field differs from it; username is filled by checkRegisterInput.
	 */
	public String lastUsername = "", username = "";

	/**
	 * Bumped whenever a username check is scheduled, sent or overtaken by registration; a 5046
	 * result carrying another seq is ignored.
	 */
	public int requestSeq = 0;
	/**
	 * True while a username check is in flight; a queued check then retries every 2000 ms, so at
	 * most one runs at a time.
	 */
	public boolean checkingUser = false;

	public final void initRegisterViews() {
		viewFlipper = (ViewFlipper) findViewById(R.id.viewflipper);
		pageViews = new View[3];
		pageViews[0] = findViewById(R.id.reg_page_code);
		pageViews[1] = findViewById(R.id.reg_page_check_code);
		pageViews[2] = findViewById(R.id.reg_page_reg);

		passwordEdit = (EditText) findViewById(R.id.register_passwd);
		passwordConfirmEdit = (EditText) findViewById(R.id.register_passwd2);
		passwordEdit.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordConfirmEdit.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordEdit.setTransformationMethod(new PasswordTransformationMethod());
		passwordEdit.setSelection(passwordEdit.getText().toString().length());
		passwordConfirmEdit.setTransformationMethod(new PasswordTransformationMethod());
		passwordConfirmEdit.setSelection(passwordConfirmEdit.getText().toString().length());

		// The resend button starts disabled and is only enabled when a countdown ends.
		setEnabled(R.id.btnTimeout, false);
		getCodeButton = (Button) findViewById(R.id.btnTimeout);
		errorInfoView = (TextView) findViewById(R.id.tvErrorInfo);

		setClickListeners(new int[] { R.id.btn_get_code, R.id.btn_next_step, R.id.btn_jump_code, R.id.btn_jump_code1,
				R.id.btnTimeout, R.id.register_ok_btn });
		findViewById(R.id.register_mobile).requestFocus();

		showPasswordCheck = (ButtonCheck) findViewById(R.id.register_show_password_iv);
		showPasswordCheck2 = (ButtonCheck) findViewById(R.id.register_show_password_iv2);

		usernameEdit = (EditText) findViewById(R.id.et_reg_username);
		userCheckButton = (ButtonCheck) findViewById(R.id.btnUserCheck);

		findViewById(R.id.register_page_title).setOnClickListener(this);
		findViewById(R.id.txt_Privacy_Statement).setOnClickListener(this);


		checkBox = (CheckBox) findViewById(R.id.checkbox);
		
		pwdLevelView = (TextView) findViewById(R.id.tv_pwd_level);
		InputValidator.bindPasswordStrengthView(this, passwordEdit, pwdLevelView);

		//非手机号码注册版本，改为邮箱提示
		if(!AppConfig.isPhoneMode(this)){
			mobileEdit = (EditText) findViewById(R.id.register_mobile);
			mobileEdit.setHint(FunSDK.TS("Please_enter_your_email_address"));
			jumpCodeButton = (Button) findViewById(R.id.btn_jump_code);
			jumpCodeButton.setText(FunSDK.TS("Jump_RegCode_No_Phone"));
			jumpCodeButton2 = (Button) findViewById(R.id.btn_jump_code1);
			jumpCodeButton2.setText(FunSDK.TS("Jump_RegCode_No_Phone"));
		}
	}

	/**
	 * account is the space-stripped phone or email last read from page 0; lastSentAccount is the
	 * one a code last went to successfully, used to avoid resending while the countdown runs.
	 */
	public String account = "", lastSentAccount = "", password = "", regCode = "";

	/**
	 * skipCode marks a registration without a verification code; useEmail picks email over phone
	 * for both sending the code and registering.
	 */
	public boolean skipCode = false, useEmail = false;

	/**
	 * Bumped before each code request; a 5010 or 5041 result with another seq is dropped.
	 */
	public int sendSeq = 1;
	public int currentPage = 0;
	/**
	 * Seconds left before the code may be resent; set to 120 when a send succeeds and counted down
	 * by message 5.
	 */
	public int countdown = 0;
	public Handler hand = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 5 is one countdown tick and posts itself again every second until countdown
			// reaches 0; for example, three ticks after a send the label shows the resend text
			// followed by (117 and the translated seconds suffix).
			case 5: {
				if (countdown > 0) {
					countdown--;
				}
				// At zero the resend button is enabled again, and the skip button on the code page
				// appears only if no code has been typed.
				if (countdown <= 0) {
					if (getEditString(R.id.etRegCode).replace(" ", "").length() == 0) {
						setViewVisibility(R.id.btn_jump_code1, View.VISIBLE);
					}
					setEnabled(R.id.btnTimeout, true);
					getCodeButton.setText(FunSDK.TS("ReGetRegCode"));
				} else {
					getCodeButton.setText(FunSDK.TS("ReGetRegCode") + "(" + countdown + FunSDK.TS("s") + ")");
					hand.sendEmptyMessageDelayed(5, 1000);
				}
			}
				break;
			// Message 6 is the delayed username check posted by onUsernameChanged; each new edit
			// removes the pending one, so only the last edit within the delay starts a check.
			case 6: {
				if (checkingUser) {
					hand.sendEmptyMessageDelayed(6, 2000);
				} else {
					String newStr = usernameEdit.getText().toString();
					if (DensityUtil.isValidUsername(newStr) && !lastUsername.equals(newStr)) {
						checkingUser = true;
						// The seq is bumped again here so the result can be matched to this exact
						// request.
						requestSeq += 1;
						lastUsername = newStr;
						showError(null);
						userCheckButton.setVisibility(View.INVISIBLE);

						int handle = allocHandle();
						FunSDK.SysCheckUserRegiste(handle, lastUsername, requestSeq);
					}
				}
			}
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onViewClick(int vid) {

		switch (vid) {
		case R.id.btn_get_code:
			account = getEditString(R.id.register_mobile).replace(" ", "");
			if (DensityUtil.isValidPhone(account) || DensityUtil.isValidEmail(account)) {
				// If a code already went to this same account and the countdown is still running,
				// no new code is requested and the user just moves to the code page.
				if (lastSentAccount.equals(account) && countdown > 0) {
					skipCode = false;
					switchPage(1);
				} else {
					sendRegCode();
				}
			} else {
				showError(FunSDK.TS("moblie_error"));
			}
			break;

		case R.id.btn_next_step:
			// Only non-emptiness is checked here; the code is sent along with the registration
			// request.
			regCode = getEditString(R.id.etRegCode).replace(" ", "");
			if (DensityUtil.isEmpty(regCode)) {
				showError(FunSDK.TS("hint_captcha"));
			} else {
				switchPage(2);
			}
			break;

		case R.id.btnTimeout: {
			sendRegCode();
		}
			break;

		// Skipping goes straight to page 2, and switchPage later turns a back step to page 1 into
		// page 0.
		case R.id.btn_jump_code:
		case R.id.btn_jump_code1: {
			skipCode = true;
			switchPage(2);
		}
			break;
		case R.id.register_ok_btn: {
			// Checks run in order: field input, code presence unless skipped, then the privacy
			// checkbox; the first failure stops submission.
			if (!checkRegisterInput()) {
				break;
			}
			regCode = getEditString(R.id.etRegCode).replace(" ", "");
			if (!skipCode && DensityUtil.isEmpty(regCode)) {
				showError(FunSDK.TS("register_code_null"));
				return;
			}
			if (!checkBox.isChecked()) {
				Toast.makeText(this, FunSDK.TS("Please_agree_privacy_policy"), Toast.LENGTH_SHORT).show();
				return;
			}

			// Bumping requestSeq and removing message 6 discards any pending or in-flight username
			// check, so its result cannot change the screen after submission.
			requestSeq += 1;
			hand.removeMessages(6);

			LoadingDialog.show(FunSDK.TS("Waiting2"));
			LoadingDialog.setCancelable(false);
			showError(null);

			// Three routes: skipping registers with an empty code and account, email mode passes
			// account and code to the email call, and phone mode passes code and account to
			// SysRegUserToXM.
			if (skipCode) { // 不输入验证码获取
				int handle = allocHandle();
				FunSDK.SysRegUserToXM(handle, username, password, "", "", 0);
			} else { // 输入验证码
				if (useEmail) {
					int handle = allocHandle();
					FunSDK.SysRegisteByEmail(handle, username, password, account, regCode, 0);
				} else {
					int handle = allocHandle();
					FunSDK.SysRegUserToXM(handle, username, password, regCode, account, 0);
				}
			}

		}
			break;
		case R.id.register_page_title: // 返回
			onBackPressed();
			break;
		case R.id.txt_Privacy_Statement: {
			startActivity(new Intent(this, PrivacyStatementActivity.class));
		}break;
		
		}
	}

	public void onUsernameChanged(String newStr, int delay) {
		// A valid username that differs from the last checked one schedules a check after delay
		// ms; an empty field hides the check indicator; otherwise a valid nickname shows the
		// indicator unchecked, and anything else shows the username error.
		if (DensityUtil.isValidUsername(newStr) && !lastUsername.equals(newStr)) {
			requestSeq += 1;
			hand.removeMessages(6);
			hand.sendEmptyMessageDelayed(6, delay);
			showError(null);
		} else if (newStr.length() == 0) {
			userCheckButton.setVisibility(View.INVISIBLE);
			showError(null);
		} else if (InputValidator.isValidNickname(newStr)) {
			userCheckButton.setVisibility(View.VISIBLE);
			userCheckButton.setChecked(false);
			showError(null);
		}else {
			showError(FunSDK.TS("usename_error"));
		}
	}

	public final void bindListeners() {
		showPasswordCheck.setOnButtonClick(new ButtonCheck.OnCheckListener() {
			@Override
			public boolean onButtonClick(ButtonCheck v, boolean checkState) {
				// Each toggle sets both password fields from the inverse of the state it reports
				// and copies that value onto the other toggle, so both icons and both fields stay
				// in step.
				boolean b = !checkState;
				setPasswordVisible(R.id.register_passwd, b);
				setPasswordVisible(R.id.register_passwd2, b);
				if (showPasswordCheck2.isChecked() != b) {
					showPasswordCheck2.setChecked(b);
				}

				return true;
			}
		});
		showPasswordCheck2.setOnButtonClick(new ButtonCheck.OnCheckListener() {
			@Override
			public boolean onButtonClick(ButtonCheck v, boolean checkState) {
				boolean b = !checkState;
				setPasswordVisible(R.id.register_passwd2, b);
				setPasswordVisible(R.id.register_passwd, b);

				if (showPasswordCheck.isChecked() != b) {
					showPasswordCheck.setChecked(b);
				}

				return true;
			}
		});

		usernameEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String newStr = s.toString();
				// Username edits only start checks while page 2 is shown, with a 2000 ms delay.
				if (currentPage == 2) {
					onUsernameChanged(newStr, 2000);
				}
			}
		});
	}

	public static ButtonCheck getShowPasswordCheck2(RegitsterActivity receiver) {
		return receiver.showPasswordCheck2;
	}


	public static ButtonCheck getShowPasswordCheck(RegitsterActivity receiver) {
		return receiver.showPasswordCheck;
	}


	public static Handler getHand(RegitsterActivity receiver) {
		return receiver.hand;
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {

		// Every SDK result except a username check closes the waiting dialog, including stale ones
		// ignored below.
		if (msg.what != 5046) {
			LoadingDialog.dismiss();
		}
		switch (msg.what) {
		case 5046: { // 用户名检测结果
			// checkingUser is cleared even for a stale result, which lets a queued message 6 go
			// ahead.
			checkingUser = false;
			if (requestSeq != msgContent.seq) {
				break;
			}

			String newStr = usernameEdit.getText().toString();
			// A result for text the user has since changed is ignored.
			if (!lastUsername.equals(newStr)) {
				break;
			}
			// Code -213706 gets its own message and an unchecked indicator; other negative codes
			// leave the screen as it is, and any non-negative code marks the name as checked.
			if (msg.arg1 == -213706) {
				showError(ErrorReporter.getErrorMessage(msg.arg1));
				userCheckButton.setVisibility(View.VISIBLE);
				userCheckButton.setChecked(false);
				break;
			}
			if (msg.arg1 >= 0) {
				// 检测成功
				showError(null);
				userCheckButton.setVisibility(View.VISIBLE);
				userCheckButton.setChecked(true);
			}
		}
			break;
		case 5010:
		case 5041: { // 验证码发送结果
			if (sendSeq != msgContent.seq) {
				break;
			}

			// On success the countdown starts at 120 with its first tick one second later, the
			// resend button is disabled and the code page is shown.
			if (msg.arg1 >= 0) {
				setStringValue(R.id.tvSendInfo, FunSDK.TS("RegCode_Send_To") + account);
				lastSentAccount = account;
				setEnabled(R.id.btnTimeout, false);
				countdown = 120;
				hand.sendEmptyMessageDelayed(5, 1000);
				switchPage(1);
			} else {
				String error = ErrorReporter.getErrorMessage(msg.arg1);
				// The skip button on page 0 is shown for any failure except code -214405 with a
				// non-empty message.
				if(error.equals("") || msg.arg1 != -214405)
					setViewVisibility(R.id.btn_jump_code, View.VISIBLE);
				showError(error);
			}
		}
			break;

		case 5011:
		case 5042:
		case 5048: { // 注册结果

			// These three codes are the results of the three registration routes; a negative arg1
			// shows the mapped error and keeps the user on page 2.
			if (msg.arg1 < 0) {
				showError(ErrorReporter.getErrorMessage(msg.arg1));
				break;
			}

			// On success the username is saved in preferences and returned, with the password, to
			// the caller under result code 1002 before this screen closes.
			PreferenceStore.getInstance(this).putString("user_username", username);
			LoadingDialog.showError(FunSDK.TS("Register_Success"));
			Intent oIntent = new Intent();
			oIntent.putExtra("username", username);
			oIntent.putExtra("password", password);
			setResult(1002, oIntent);
			finish();
		}
			break;
		}
		return 0;
	}

	public void sendRegCode() {
		showError(null);
		// With no network at all nothing is sent and the page state is left as it was.
		if (NetworkUtils.getNetworkType(RegitsterActivity.this) == NetworkUtils.TYPE_NONE) {
			showError(FunSDK.TS("net_disabled"));
			return;
		}

		account = getEditString(R.id.register_mobile).replace(" ", "");
		boolean isEmpty = DensityUtil.isEmpty(account);
		// Phone mode accepts an email, sent by email, or anything isValidPhoneOrEmail accepts,
		// sent as phone; email mode accepts only a valid email.
		if (AppConfig.isPhoneMode(this)) { // 手机号码版本，校验手机和邮箱
			if (!isEmpty && DensityUtil.isValidEmail(account)) {
				useEmail = true;
			} else if (!isEmpty && DensityUtil.isValidPhoneOrEmail(account)) {
				useEmail = false;
			} else {
				showError(FunSDK.TS("PhoneOrEmailError"));
				return;
			}
		} else { // 邮箱版本，检测邮箱
			if (isEmpty || !DensityUtil.isValidEmail(account)) {
				showError(FunSDK.TS("Invalid_Email"));
				return;
			} else {
				useEmail = true;
			}
		}

		// Before sending, the typed code and send info are cleared, sendSeq is bumped so earlier
		// replies are ignored, and any running countdown is stopped.
		skipCode = false;
		setStringValue(R.id.etRegCode, "");
		setStringValue(R.id.tvSendInfo, "");
		sendSeq += 1;
		hand.removeMessages(5);
		countdown = 0;

		// 默认隐藏跳转按钮
		setViewVisibility(R.id.btn_jump_code, View.INVISIBLE);
		setViewVisibility(R.id.btn_jump_code1, View.INVISIBLE);
		if (useEmail) {
			int handle = allocHandle();
			FunSDK.SysSendEmailCode(handle, account, sendSeq);
		} else {
			int handle = allocHandle();
			FunSDK.SysSendPhoneMsg(handle, "", account, sendSeq);
		}
		LoadingDialog.show(FunSDK.TS("Waiting2"));
	}

	public final boolean checkRegisterInput() {
		// Spaces are stripped from the username but not from the passwords.
		username = getEditString(R.id.et_reg_username).replace(" ", "");
		password = getEditString(R.id.register_passwd);
		String password2 = getEditString(R.id.register_passwd2);

		if (DensityUtil.isEmpty(username)) {
			showError(FunSDK.TS("UserNameEmpty"));
			return false;
		}
		if (!InputValidator.isValidNickname(username)) {
			showError(FunSDK.TS("usename_error"));
			return false;
		}

		if (DensityUtil.isEmpty(password)) {
			showError(FunSDK.TS("Password_empty"));
			return false;
		}

		if (!InputValidator.isValidPassword8to32(password)) {
			showError(FunSDK.TS("edit_pwd_error5"));
			return false;
		}

		// This check reports through a toast rather than the error text view.
		if (password.equals(username)) {
			Toast.makeText(this, FunSDK.TS("TR_Pwd_Same_Username"), Toast.LENGTH_SHORT).show();
			return false;
		}

		if (!password2.equals(password)) {
			showError(FunSDK.TS("EE_ACCOUNT_PASSWORD_NOT_SAME"));
			return false;
		}

		// Both branches use the same phone-or-email test and differ only in the message; with
		// skipCode the account is not checked.
		if (AppConfig.isPhoneMode(this)) { // 标准版本，校验手机号和邮箱
			if (!skipCode && !DensityUtil.isValidPhone(account) && !DensityUtil.isValidEmail(account)) {
				showError(FunSDK.TS("moblie_error"));
				return false;
			}
		} else { // 其它版本，校验邮箱
			if (!skipCode && !DensityUtil.isValidPhone(account) && !DensityUtil.isValidEmail(account)) {
				showError(FunSDK.TS("Invalid_Email"));
				return false;
			}
		}
		return true;
	}

	public void showError(String s) {
		// null clears the text, and an empty string, which ErrorReporter can return as checked at
		// the code-send result, falls back to the generic network error.
		if (s == null) {
			errorInfoView.setText("");
		} else {
			if (s.equals("")) {
				errorInfoView.setText(FunSDK.TS("Net_Error"));
			} else {
				errorInfoView.setText(s);
			}
		}
	}

	/**
	 * Asking for the page already shown does nothing. With skipCode, page 1 becomes page 0; for
	 * example, back from page 2 calls switchPage(1), which then shows page 0.
	 */
	public final void switchPage(int index) {
		if (currentPage == index) {
			return;
		}

		if (index == 1 && skipCode) {
			index = 0;
		}
		showError(null);
		Animation rInAnim = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
		Animation rOutAnim = AnimationUtils.loadAnimation(this, R.anim.push_left_out);
		viewFlipper.setInAnimation(rInAnim);
		viewFlipper.setOutAnimation(rOutAnim);
		viewFlipper.setDisplayedChild(index);

		pageViews[currentPage].setVisibility(View.INVISIBLE);
		pageViews[index].setVisibility(View.VISIBLE);

		currentPage = index;
	}

	@Override
	public void initData(Bundle bundle) {
		setContentView(R.layout.activity_register_page);
		initRegisterViews();
		bindListeners();
		// The SDK network setup runs only after the views and listeners are in place.
		FunSDK.SysInitNet("", 0);
	}

	@Override
	public void onBackPressed() {
		// Back walks one page back through switchPage, and only page 0 closes the screen.
		if (currentPage > 0) {
			switchPage(currentPage - 1);
		} else {
			finish();
		}
	}
}
