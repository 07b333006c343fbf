/*
 * Cancels the user's account after a verification code is entered across six single-character
 * boxes. A text watcher on each box passes its whole text to distributeCode, which spreads
 * multi-character input over the following boxes and moves focus forward, or moves it back when a
 * box is cleared. Confirming shows a warning dialog whose OK button joins the six boxes into one
 * code and sends the cancellation request. On a successful reply OnFunSDKResult releases the
 * session and user data and replaces the whole task with the login screen.
 */
package com.mobile.myeye.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.myeye.manager.userinfo.UserInfoManager;
import com.taba.cctvpro.R;
import com.ui.controls.XCRoundRectImageView;

import app.base.BaseActivity;

import session.SdkSessionManager;

import ui.ErrorReporter;

/**
 * 注销账号
 */

public class CancelAccountActivity extends BaseActivity {

	public TextView titleView;
	public TextView hintView;

	public EditText codeInput1;
	public EditText codeInput2;
	public EditText codeInput3;
	public EditText codeInput4;
	public EditText codeInput5;
	public EditText codeInput6;

	/**
	 * Boxes in display order; distributeCode indexes this array by position, so its order decides
	 * where characters land and where focus moves.
	 */
	public EditText[] codeInputs;

	/**
	 * Re-entry guard: setText inside distributeCode fires the watchers again, and this flag makes
	 * those nested calls return at once.
	 */
	public boolean updatingCode;


	@Override
	public void onViewClick(int viewId) {
		if (viewId == R.id.back_btn) {
			finish();
		} else if (viewId == R.id.img_confirm) {
			// While any of the first four boxes is empty, only a toast is shown and nothing is
			// sent.
			if (codeInput1.getText().length() == 0 || codeInput2.getText().length() == 0 ||
					codeInput3.getText().length() == 0 || codeInput4.getText().length() == 0) {
				Toast.makeText(this, FunSDK.TS("hint_captcha"), Toast.LENGTH_SHORT).show();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(FunSDK.TS("Warm_prompt"));
				builder.setMessage(FunSDK.TS("If_Cancel_Account_Than_Delete_All_Devices"));
				builder.setPositiveButton(FunSDK.TS("OK"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Joins the boxes in order, for example "1", "2", "3", "4", "5", "6" gives
						// "123456"; an empty box contributes nothing.
						StringBuffer buffer = new StringBuffer();
                        buffer.append(codeInput1.getText().toString()).append(codeInput2.getText().toString())
								.append(codeInput3.getText().toString()).append(codeInput4.getText().toString())
								.append(codeInput5.getText().toString()).append(codeInput6.getText().toString());

						FunSDK.SysCancellationAccount(allocHandle(), buffer.toString(), 0);
					}
				});
				// The negative button only closes the dialog; no request is sent.
				builder.setNegativeButton(FunSDK.TS("Cancel"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				});
				builder.setCancelable(true);
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		}
	}

	public final void initHintText() {
		titleView.setText(FunSDK.TS("Cancel_Account"));

		((XCRoundRectImageView)findViewById(R.id.img_confirm)).setText(FunSDK.TS("OK"));

		// "type" defaults to true, which selects the email wording; both branches append the
		// "email" extra.
		boolean flag = getIntent().getBooleanExtra("type", true);
		String email = getIntent().getStringExtra("email");

		if (flag) {
			hintView.setText(FunSDK.TS("Code_Send_To_Email") + email);
		} else {
			hintView.setText(FunSDK.TS("Code_Send_To_Mobile_No") + email);
		}
	}

	public final void initViews() {
		titleView = (TextView) findViewById(R.id.title_content);
		hintView = (TextView) findViewById(R.id.txt_hint);
		codeInput1 = (EditText) findViewById(R.id.et_code_1);
		codeInput2 = (EditText) findViewById(R.id.et_code_2);
		codeInput3 = (EditText) findViewById(R.id.et_code_3);
		codeInput4 = (EditText) findViewById(R.id.et_code_4);
		codeInput5 = (EditText) findViewById(R.id.et_code_5);
		codeInput6 = (EditText) findViewById(R.id.et_code_6);

		findViewById(R.id.img_confirm).setOnClickListener(this);

		codeInputs = new EditText[]{
				codeInput1, codeInput2, codeInput3, codeInput4, codeInput5, codeInput6
		};

		// The watchers are attached in a posted Runnable, so they are registered only after this
		// method and initData have returned.
		codeInput6.post(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < codeInputs.length; i++) {
					// Copied into a final local so each anonymous watcher keeps its own box index.
					final int position = i;

					codeInputs[i].addTextChangedListener(new TextWatcher() {
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {

						}

						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
							// s is the box's full text, not just the typed characters: typing "2"
							// into a box holding "1" passes "12", which puts "1" in this box and
							// "2" in the next.
							distributeCode(position, s.toString());
						}

						@Override
						public void afterTextChanged(Editable s) {

						}
					});
				}
			}
		});
	}

	/**
	 * 把输入的字符分到各个验证码输入框，并移动焦点
	 */
	public void distributeCode(int num, String code) {
		if (updatingCode) {
			return;
		}

		updatingCode = true;
		int len = code.length();

		// Empty text means the box was cleared: focus moves to the previous box, clamped to the
		// first, with the cursor at its end.
		if (len == 0) {
			int tmp = num - 1;
			if (tmp < 0) {
				tmp = 0;
			}

			codeInputs[tmp].requestFocus();
			codeInputs[tmp].setSelection(codeInputs[tmp].getText().length());
		} else {
			// Characters beyond the last box are dropped: num 4 with "789" gives end 7, capped to
			// 6, so index 4 gets "7", index 5 gets "8" and "9" is lost.
			int end = num + len;
			if (end > codeInputs.length) {
				end = codeInputs.length;
			}

			for (int i = num; i < end; i++) {
				codeInputs[i].setText("" + code.charAt(i - num));

				// Filling the last box ends entry: focus goes to it, then the keyboard is hidden
				// and focus moves to the hint text.
				if (i == codeInputs.length - 1) {
					codeInputs[i].requestFocus();
					codeInputs[i].setSelection(codeInputs[i].getText().length());

					InputMethodManager imm = ((InputMethodManager)
							getSystemService(Context.INPUT_METHOD_SERVICE));
					if (imm != null) {
						imm.hideSoftInputFromWindow(codeInput4.getWindowToken(), 0);
					}

					hintView.requestFocus();
				} else if (i == end - 1) {
					// When the written run ends before the last box, focus goes to the next one;
					// num 0 with "12" fills indices 0 and 1 and focuses index 2, and end is below
					// the array length on this path.
					codeInputs[end].requestFocus();
					codeInputs[end].setSelection(codeInputs[end].getText().length());
				}
			}
		}

		// Cleared only after all writes, so later user edits are distributed again.
		updatingCode = false;
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		switch (msg.what) {
		case 5075:
			if (msg.arg1 < 0) {
				ErrorReporter.getInstance().report(msg.what, msg.arg1, msgContent.str, false);
			} else {
				Toast.makeText(this, FunSDK.TS("Cancel_Account_Success"), Toast.LENGTH_SHORT).show();

				// On success the SDK session and cached user info are released before the login
				// screen starts.
				SdkSessionManager.getInstance(getApplicationContext()).release();

				UserInfoManager.getInstance(getApplicationContext()).release();

				Intent intent = new Intent(this, LoginPageActivity.class);
				// NEW_TASK with CLEAR_TASK removes every activity in the task, so Back cannot
				// return to screens of the cancelled account.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);

				// The net SDK is uninitialised only once the account is cancelled; after a failure the
				// user stays logged in and may try again.
				FunSDK.MyUnInitNetSDK();
			}
			break;
		}
		return 0;
	}

	@Override
	public void initData(Bundle bundle) {
		// The views must be looked up before initHintText sets their text.
		setContentView(R.layout.activity_cancel_account);
		initViews();
		initHintText();
	}
}
