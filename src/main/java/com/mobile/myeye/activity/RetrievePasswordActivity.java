/*
 * Resets a device's password without logging in, either by answering the device's safety questions
 * or through a verification code fetched by QR text. initData asks the device for its reset
 * abilities and sends the app language, and the language reply triggers the safety-question
 * request whose answers fill the input hints. The save button checks the inputs and sends
 * CheckSafetyAnswer, and a successful reply chains SetNewPassword. The QR route takes text from
 * the camera scanner or from the device's GetVerifyQRCode reply, queries a web service, and a
 * main-thread handler opens CheckVerifyCodeActivity. Abilities are cached in preferences under
 * keys prefixed with deviceSn.
 */
package com.mobile.myeye.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.bean.GetSafetyAbility;
import com.lib.bean.HandleConfigData;
import com.lib.bean.SetLanguage;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.taba.cctvpro.R;

import app.util.AppUtils;
import app.util.InputValidator;
import app.util.PreferenceStore;
import app.device2.DeviceManager;
import app.base.PermissionActivity;
import util.DensityUtil;
import config.ByteConverter;
import ui.dialog.LoadingDialog;
import ui.ErrorReporter;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetrievePasswordActivity extends PermissionActivity {
	// Stored reset ability of the device; values above 2 show the QR-code reset option
	public int questionMode;
	/**
	 * Serial number from the "DevSN" intent extra; every device request and preference key uses
	 * it.
	 */
	public String deviceSn;
	/**
	 * Filled only by the GetSafetyQuestion reply; it stays null until then, so the save button
	 * does nothing before the questions arrive.
	 */
	public List<String> safetyQuestions; // 安全问答列表
    
    public EditText pwdInput, confirmPwdInput;
    public EditText answerInput1, answerInput2;
    public TextView pwdTipsView;
    public TextView pwdLevelView;
    
    /**
     * Dispatches taps on back, QR scan, save answers and device QR-code reset.
     */
    @Override
    public void onViewClick(int viewId) {
    	switch (viewId) {
    	case R.id.back:
    		finish();
    		break;
    		
    	case R.id.retrieve_pwd_btn:
			// The scanner opens only from onPermissionGranted, after the camera permission is
			// granted.
			requestPermission(FunSDK.TS("TR_No_Permission_CAMERA"),Manifest.permission.CAMERA);
    		break;
    		
    	case R.id.btn_save:
    		// Checks run in this order: answers, both passwords blank, password rule, password
    		// equal to login name, confirmation match, and the first failure shows a toast and
    		// stops.
    		if(safetyQuestions == null || safetyQuestions.size() == 0) return;  
    		String answer1 = answerInput1.getText().toString().trim();
    		String answer2 = answerInput2.getText().toString().trim();
    		if(AppUtils.isBlank(answer1)) {
    			Toast.makeText(getApplicationContext(), 
    					FunSDK.TS("pls_input_answer"), 
    					Toast.LENGTH_SHORT).show();
    			return;
    		}
    		// The second answer is required only when the device returned two or more questions.
    		if(safetyQuestions.size() > 1 && AppUtils.isBlank(answer2)) {
    			Toast.makeText(getApplicationContext(), 
    					FunSDK.TS("pls_input_answer"), 
    					Toast.LENGTH_SHORT).show();
    			return;
    		}
    		
    		String pwd = pwdInput.getText().toString().trim();
    		String confirmPwd = confirmPwdInput.getText().toString().trim();
    		
    		// Fails only when both fields are blank; a single blank field is left to the later
    		// checks.
    		if (AppUtils.isBlank(pwd) && AppUtils.isBlank(confirmPwd)) {
    			Toast.makeText(getApplicationContext(), 
    					FunSDK.TS("Password_empty"), 
    					Toast.LENGTH_SHORT).show();
    			return;
    		}

    		if (!InputValidator.isValidPassword8to64(pwd)) {
    			Toast.makeText(getApplicationContext(), 
    					FunSDK.TS("TR_Dev_Pwd_Edit_Error"), 
    					Toast.LENGTH_SHORT).show();
    			return;
    		}
    		// Falls back to "admin" when the device is not in DeviceManager; the same rule picks
    		// the user name for SetNewPassword.
    		String loginName = "admin";
    		if (DeviceManager.getInstance().containsDevice(deviceSn)) {
        		loginName = ByteConverter.bytesToString(DeviceManager.getInstance().selectDevice(deviceSn).st_4_loginName);
    		}
    		if(pwd.equals(loginName)) {
    			Toast.makeText(getApplicationContext(), 
    					FunSDK.TS("TR_Pwd_Same_Username"), 
    					Toast.LENGTH_SHORT).show();
    			return;
    		}
    		if (!pwd.equals(confirmPwd)) {
    			Toast.makeText(getApplicationContext(), 
    					FunSDK.TS("Password_not_same"), 
    					Toast.LENGTH_SHORT).show();
    			return;
    		}
    		// Builds
    		// {"Name":"CheckSafetyAnswer","SessionId":"0x1","CheckSafetyAnswer":{"Answer":[...]}}.
    		// With two questions the array is [answer2, answer1]; with one it is [answer1].
    		JSONObject json = new JSONObject();
    		try {
    			json.put("Name", "CheckSafetyAnswer");
    			json.put("SessionId", "0x1");
    			JSONObject paramObj = new JSONObject();
    			json.put("CheckSafetyAnswer", paramObj);
    			JSONArray answersArr = new JSONArray();//数组形式
    			paramObj.put("Answer", answersArr);
    			if(safetyQuestions.size() > 1) {
				    answersArr.put(answer2);
				    answersArr.put(answer1);
    			}else {
    				answersArr.put(answer1);
    			}
    		}catch (JSONException e) {
    			e.printStackTrace();
    		}
    		// The reply comes back in OnFunSDKResult under the name "CheckSafetyAnswer".
    		FunSDK.DevConfigJsonNotLogin(allocHandle(), deviceSn, 
				"CheckSafetyAnswer",
				json.toString(), 1650, 
				-1, 0, 5000, 0);
    		break;
    	 case R.id.btn_retrieve_pwd_ap:
    		 // Double taps are ignored, so one GetVerifyQRCode request goes out per tap.
    		 if(!DensityUtil.isFastDoubleClick()) {
    			 FunSDK.DevConfigJsonNotLogin(allocHandle(), deviceSn, "GetVerifyQRCode", null, 1650, -1, 0, 5000, 0);
    		 }
    		 break;
    	}
    }
    
    @Override
	public void onPermissionDialogClosed(boolean show,String permission) {

	}

	@Override
	public void onPermissionGranted(String permission) {
		// Request code 1 is the one onActivityResult matches to read the scanned text.
		startActivityForResult(new Intent(getApplicationContext(),ScanQRCodeActivity.class), 1);
	}
    
    /**
     * With at most one question, the answer section is hidden and the local-network option is
     * labelled way 1. Otherwise both ways show and the first two questions become the input hints.
     */
    public final void updateWayLayout() {
    	if(safetyQuestions.size() <= 1) {
    		findViewById(R.id.layout_way_1).setVisibility(View.GONE);
    		((TextView)findViewById(R.id.tv_way2)).setText(
    				FunSDK.TS("way") + " 1:" + FunSDK.TS("local_network_reset_pwd")); // 本地网络重置密码
    	}else { // 回答安全问题重置
    		findViewById(R.id.layout_way_1).setVisibility(View.VISIBLE);
    		
    		((TextView)findViewById(R.id.tv_way1)).setText(
    				FunSDK.TS("way") + " 1:" + FunSDK.TS("resetPwd_answer_devQuestion")); // 回答设备的安全问题来重置密码
    		((TextView)findViewById(R.id.tv_way2)).setText(
    				FunSDK.TS("way") + " 2:" + FunSDK.TS("local_network_reset_pwd")); // 本地网络重置密码

    		answerInput1.setHint(safetyQuestions.get(0));
    		answerInput2.setHint(safetyQuestions.get(1));
    	}
    }
    
    /**
     * Handles every device reply for this screen, routed by the command name in msgContent.str,
     * and chains requests: SetLanguage leads to GetSafetyQuestion, and a passed CheckSafetyAnswer
     * leads to SetNewPassword. A negative arg1 marks a failed request.
     */
    @SuppressWarnings("unchecked")
	@Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
    	if(msg.what == 5150) {
    		if("CheckSafetyAnswer".equals(msgContent.str)) { // 回答安全问题
    			if(msg.arg1 < 0 ) {
    				if (msgContent.pData != null && msgContent.pData.length >0) {
    					// 203 stays as the result only if the payload is not valid JSON; a payload
    					// without "Ret" gives 0 from optInt.
    					int ret = 203;
    					try{

            				JSONObject json = new JSONObject(ByteConverter.bytesToString(msgContent.pData));
            				ret = json.optInt("Ret");
            			}catch (JSONException e){
            				e.printStackTrace();
            			}
						// 219 and 220 get their own toasts. Any other code, or an empty payload,
						// falls through to the generic error report.
						if(ret==219){
							Toast.makeText(getApplicationContext(), FunSDK.TS("pls_dev_Restart"), Toast.LENGTH_SHORT).show();
							return 0;
						}

						if(ret==220){
							Toast.makeText(getApplicationContext(), FunSDK.TS("answer_error"), Toast.LENGTH_SHORT).show();
							return 0;
						}
					}
    				
    				ErrorReporter.getInstance().showError(msg.what, msg.arg1, msgContent.str, false);
    			} else {
    				// Set new password
    				JSONObject json = new JSONObject();
    				try {
    					json.put("Name", "SetNewPassword");
    					json.put("SessionId", "0x1");
    					JSONObject paramObj = new JSONObject();
    					json.put("SetNewPassword", paramObj);
    					
    					String loginName = "admin";
    					if (DeviceManager.getInstance().containsDevice(deviceSn)) {
	    					SDBDeviceInfo devInfo = DeviceManager.getInstance().selectDevice(deviceSn);
	    					loginName = ByteConverter.bytesToString(devInfo.st_4_loginName);
    					}
    					paramObj.put("UserName", loginName);
    					// Reads the password field again at reply time, so text edited after
    					// tapping save is what gets sent.
    					paramObj.put("NewPassword", pwdInput.getText().toString().trim());
    				} catch (JSONException e) {
    					e.printStackTrace();
    				}
    				
    				FunSDK.DevConfigJsonNotLogin(allocHandle(), deviceSn, 
    						"SetNewPassword",
    						json.toString(), 1650, 
    						-1, 0, 5000, 0);
    			}
    		}else if("SetNewPassword".equals(msgContent.str)) { // 回答安全问题，重置之后修改密码
    			if(msg.arg1 < 0) {
    				Toast.makeText(getApplicationContext(), 
    						FunSDK.TS("reset_pwd_fail"), 
    						Toast.LENGTH_SHORT).show();
    			} else {
    				Toast.makeText(getApplicationContext(), 
    						FunSDK.TS("Reset_S"), 
    						Toast.LENGTH_SHORT).show();
    				// The screen closes only after a successful SetNewPassword; a failure keeps it
    				// open for another try.
    				finish();
    			}
    		}else if("GetVerifyQRCode".equals(msgContent.str)) { // 获取扫码重置必要参数的二维码
    			if(msg.arg1 < 0) {
    				Toast.makeText(getApplicationContext(), 
    						FunSDK.TS("Get_F"), 
    						Toast.LENGTH_SHORT).show();
    			} else {
    				if(msgContent.pData != null && msgContent.pData.length > 0) {
    					JSONObject json = null;
    					try {
    						// A payload without the GetVerifyQRCode or VerifyQRCode object makes
    						// optJSONObject return null, and the dereference throws into the catch
    						// below, which toasts and closes the screen.
    						json = new JSONObject(ByteConverter.bytesToString(msgContent.pData)).optJSONObject("GetVerifyQRCode");
    						String qrcodeStr = json.optJSONObject("VerifyQRCode").optString("Text");
    						if(qrcodeStr != null) {
    							requestVerifyCode(qrcodeStr);
    						}else {
    							Toast.makeText(getApplicationContext(), 
    									FunSDK.TS("EE_ACCOUNT_PARMA_ABNORMAL"), 
    									Toast.LENGTH_LONG).show();
    							finish();
    						}
    					}catch (Exception e) {
    						e.printStackTrace();
    						Toast.makeText(getApplicationContext(), 
									FunSDK.TS("EE_ACCOUNT_PARMA_ABNORMAL"), 
									Toast.LENGTH_LONG).show();
							finish();
    					}
    				}
    			}
    		}
    		else if("SetLanguage".equals(msgContent.str)) {
    			// Sent whatever the SetLanguage result was, so the questions are always requested
    			// once the language reply arrives.
    			FunSDK.DevConfigJsonNotLogin(allocHandle(), deviceSn, "GetSafetyQuestion", "", 1650, -1, 0, 5000, 0);
    		}
    		else if("GetSafetyQuestion".equals(msgContent.str)) {
    			if(msg.arg1 < 0) {
    				Toast.makeText(getApplicationContext(), 
    						FunSDK.TS("Get_F"), 
    						Toast.LENGTH_SHORT).show();
    			} else {
    				if(msgContent.pData != null && msgContent.pData.length > 0) {
    					JSONArray questions = null;
    					try {
    						questions = new JSONObject(ByteConverter.bytesToString(msgContent.pData))
    						.optJSONObject("GetSafetyQuestion").optJSONArray("Question");

    						// A new list replaces the old one on each reply. A non-string element
    						// fails the cast, and a missing array makes questions null, and both
    						// reach the catch, which closes the screen.
    						safetyQuestions = new ArrayList<String>();
    						for(int i = 0; i < questions.length(); i++) {
    							safetyQuestions.add((String) questions.get(i));
    						}
    						// An empty question list counts as bad data and closes the screen.
    						if(safetyQuestions.size() > 0) {
    							updateWayLayout();
    						}else {
    							Toast.makeText(getApplicationContext(), 
    									FunSDK.TS("EE_ACCOUNT_PARMA_ABNORMAL"), 
    									Toast.LENGTH_LONG).show();
    							finish();
    						}
    					}catch (Exception e) {
    						e.printStackTrace();
    						Toast.makeText(getApplicationContext(), 
									FunSDK.TS("EE_ACCOUNT_PARMA_ABNORMAL"), 
									Toast.LENGTH_LONG).show();
							finish();
    					}
    				}
    			}
    		}
			else if("GetSafetyAbility".equals(msgContent.str)) {
				// Parses the payload into GetSafetyAbility. On a parse failure nothing is stored,
				// but the admin check and dialog dismissal below still run.
				HandleConfigData mHandleConfigData =new HandleConfigData();
				boolean getJson = mHandleConfigData.getDataObj(ByteConverter.toJsonString(msgContent.pData), GetSafetyAbility.class);
				if (getJson) {
					GetSafetyAbility getSafetyAbility = (GetSafetyAbility) mHandleConfigData.getObj();
					// Only 0 and 1 are stored; any other SetResetUser value leaves the previous
					// preference as it was.
					if (getSafetyAbility.getSetResetUser() == 1) {
						PreferenceStore.getInstance(this).putInt(deviceSn + "SetReSetUser", 1);
					} else if (getSafetyAbility.getSetResetUser() == 0) {
						PreferenceStore.getInstance(this).putInt(deviceSn + "SetReSetUser", 0);
					}
					if (deviceSn != null) {

						// Stored mode is Question (0 to 2) when VerifyQRCode is 0 or 2, and 3 plus
						// Question when VerifyQRCode is 1. For example, VerifyQRCode 1 with
						// Question 2 stores 5, while both 0 stores 0. Combinations outside these
						// ranges write nothing, so the earlier stored value or the -1 default is
						// read back.
						if (getSafetyAbility.getQuestion() > 0 || getSafetyAbility.getVerifyQRCode() > 0) {
							if (getSafetyAbility.getVerifyQRCode() == 0 || getSafetyAbility.getVerifyQRCode() == 2) {
								if (getSafetyAbility.getQuestion() == 0)
									PreferenceStore.getInstance(getApplicationContext()).putInt(deviceSn + "QuestionORVerifyQRCode",
											0);
								else if (getSafetyAbility.getQuestion() == 1)
									PreferenceStore.getInstance(getApplicationContext()).putInt(deviceSn + "QuestionORVerifyQRCode",
											1);
								else if (getSafetyAbility.getQuestion() == 2)
									PreferenceStore.getInstance(getApplicationContext()).putInt(deviceSn + "QuestionORVerifyQRCode",
											2);
							} else if (getSafetyAbility.getVerifyQRCode() == 1) {
								if (getSafetyAbility.getQuestion() == 0)
									PreferenceStore.getInstance(getApplicationContext()).putInt(deviceSn + "QuestionORVerifyQRCode",
											3);
								else if (getSafetyAbility.getQuestion() == 1)
									PreferenceStore.getInstance(getApplicationContext()).putInt(deviceSn + "QuestionORVerifyQRCode",
											4);
								else if (getSafetyAbility.getQuestion() == 2)
									PreferenceStore.getInstance(getApplicationContext()).putInt(deviceSn + "QuestionORVerifyQRCode",
											5);
							}
						} else {
							PreferenceStore.getInstance(getApplicationContext()).putInt(deviceSn + "QuestionORVerifyQRCode", 0);
						}

						// Reads back the value just stored, so questionMode and the QR-reset
						// section match the device's latest answer.
						questionMode = PreferenceStore.getInstance(getApplicationContext()).getInt(deviceSn + "QuestionORVerifyQRCode", -1);
						if (questionMode > 2)
							findViewById(R.id.ll_retrieve_pwd).setVisibility(View.VISIBLE);
						else
							findViewById(R.id.ll_retrieve_pwd).setVisibility(View.GONE);
					}
				}
				// 获取能力集后,检查权限
				showAdminOnlyDialog();
				// Closes the loading dialog opened in initData; this reply is what ends the
				// initial wait.
				LoadingDialog.dismiss();
			}
    	}
    	return 0;
    }

	/**
	 * 仅管理员具有改密权限
	 */
	public void showAdminOnlyDialog() {
		// Warns that only the admin may reset, unless the stored SetResetUser right is 1 or the
		// login name is "admin". A device missing from DeviceManager gets an empty info object
		// with a null login name.
		SDBDeviceInfo devInfo = DeviceManager.getInstance().selectDevice(deviceSn);
		if(devInfo == null) {
			devInfo = new SDBDeviceInfo();
			devInfo.st_4_loginName = null;
		}
		final int password_right = PreferenceStore.getInstance(this)
				.getInt(deviceSn+"SetReSetUser", 0);
		// A missing preference reads as 0, so an unknown right counts as no right.
		if (password_right == 0&&!(ByteConverter.bytesToString(devInfo.st_4_loginName).equals("admin"))) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(FunSDK.TS("Warm_prompt"));
			builder.setMessage(FunSDK.TS("only_admin_support_reset_devPwd"));
			// OK only dismisses the dialog and leaves the screen usable, while Cancel closes the
			// activity.
			builder.setPositiveButton(FunSDK.TS("OK"),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).setNegativeButton(FunSDK.TS("Cancel"),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
			builder.setCancelable(true);
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}


	/**
	 * URL-encodes the QR text as UTF-8, builds the lookup URL with AppUtils.getSuperPasswordUrl
	 * and sends an asynchronous GET with a 10 s connect and 20 s read timeout.
	 */
	public final void requestVerifyCode(String qrcodeStr) {
		try {
			String encodeStr = URLEncoder.encode(qrcodeStr, "UTF-8");
			String url = AppUtils.getSuperPasswordUrl(getApplicationContext(), encodeStr);
			
			OkHttpClient client = (new OkHttpClient()).newBuilder()
					.connectTimeout(10, TimeUnit.SECONDS)
					.readTimeout(20, TimeUnit.SECONDS)
					.build();
			Request request = new Request.Builder().get().url(url).build();
			Call call = client.newCall(request);
			// OkHttp callbacks run off the main thread, so results reach the UI through handler.
			call.enqueue(new Callback() {
				
				@Override
				public void onResponse(Call call, Response response) throws IOException {
					
					// The body is read as a string before parsing. A body that is not JSON is only
					// logged, with no message to the user.
					String jsonStr = response.body().string();
					try {
						JSONObject json = new JSONObject(jsonStr);
						// Keys are tested in order notifyPhone, notifyEmail, securityCode, sent as
						// message codes 0, 1 and 2, so a response with a phone number never
						// reaches the email branch. A response with none of the keys does nothing.
						if(json.has("notifyPhone")) {
				        	String notifyPhone = json.optString("notifyPhone");
				        	String sn = json.optString("sn");
				        	Message msg = new Message();
				        	msg.what = 0;
				        	msg.obj = new VerifyTarget(sn, notifyPhone);
				        	handler.sendMessage(msg);
				        }else if(json.has("notifyEmail")) {
				        	String notifyEmail = json.optString("notifyEmail");
				        	String sn = json.optString("sn");
				        	Message msg = new Message();
				        	msg.what = 1;
				        	msg.obj = new VerifyTarget(sn, notifyEmail);
				        	handler.sendMessage(msg);
				        }else if(json.has("securityCode")) {
				        	String securityCode = json.optString("securityCode");
				        	String sn = json.optString("sn");
				        	Message msg = new Message();
				        	msg.what = 2;
				        	msg.obj = new VerifyTarget(sn, securityCode);
				        	handler.sendMessage(msg);
				        }
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(Call call, IOException e) {
					// Posted to the main-looper handler because a Toast must be shown from the UI
					// thread.
					handler.post(() -> Toast.makeText(getApplicationContext(), FunSDK.TS("Get_F"), Toast.LENGTH_SHORT).show());
				}
			});
		}catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Holds the serial number from the web response and either a phone, email or security code,
	 * depending on the message code.
	 */
	public static class VerifyTarget {
		public String sn;
		public String target;
		
		public VerifyTarget(String sn, String target) {
			this.sn = sn;
			this.target = target;
		}
		
		public String getTarget() {
			return target;
		}
		
		public String getSn() {
			return sn;
		}
	}
	
	/**
	 * Runs on the main looper, so the UI work on the web results happens on the UI thread.
	 */
	public Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		
    		// Every message here comes from requestVerifyCode, so msg.obj is always a
    		// VerifyTarget.
    		VerifyTarget ele = (VerifyTarget) msg.obj;
    		
    		// A blank serial in the response means the scanned QR text was not accepted.
    		if(AppUtils.isBlank(ele.getSn())) {
    			Toast.makeText(getApplicationContext(), 
						FunSDK.TS("Illegal_QR_code"), 
						Toast.LENGTH_LONG).show();
    			return;
    		}
    		
    		switch (msg.what) {
			case 0:
				Toast.makeText(getApplicationContext(), 
										FunSDK.TS("code_send_to") + ":" + ele.getTarget() 
											+ "  " + FunSDK.TS("pls_check"), 
										Toast.LENGTH_LONG).show();
				// 打开验证码输入界面
				CheckVerifyCodeActivity.launch(RetrievePasswordActivity.this, deviceSn, "");
				break;
			case 1:
				Toast.makeText(getApplicationContext(), 
										FunSDK.TS("code_send_to") + ":" + ele.getTarget() 
											+ "  " + FunSDK.TS("pls_check"), 
										Toast.LENGTH_LONG).show();
				// 打开验证码输入界面
				CheckVerifyCodeActivity.launch(RetrievePasswordActivity.this, deviceSn, "");
				break;
			// A security code returned directly is passed on to CheckVerifyCodeActivity; for phone
			// and email the code is sent elsewhere, so an empty string is passed.
			case 2:
				CheckVerifyCodeActivity.launch(RetrievePasswordActivity.this, deviceSn, ele.getTarget());
				break;
			}
    	}
	};
    
    @Override
	public void initData(Bundle bundle) {
    	// The layout must be set before initViews12, because it looks the views up by id.
    	setContentView(R.layout.activity_retrieve_password);
    	initViews12();
    	
    	deviceSn = getIntent().getStringExtra("DevSN");
    	DeviceManager.getInstance().selectDevice(deviceSn);
    	// The loading dialog stays open until the GetSafetyAbility reply dismisses it.
    	LoadingDialog.show();
		LoadingDialog.setMessage(FunSDK.TS("Waiting2"));
		FunSDK.DevConfigJsonNotLogin(allocHandle(), deviceSn, 
				"GetSafetyAbility",
				"", 1650, 
				-1, 0, 5000, 1);
		// Use the stored ability until the device answers
		questionMode = PreferenceStore.getInstance(getApplicationContext()).getInt(deviceSn+"QuestionORVerifyQRCode", -1);
		// Shows the UI from the cached ability first; the GetSafetyAbility reply later overwrites
		// questionMode and the QR-reset section.
		if (questionMode > 2) 
			findViewById(R.id.ll_retrieve_pwd).setVisibility(View.VISIBLE);
		else
			findViewById(R.id.ll_retrieve_pwd).setVisibility(View.GONE);
		// The answer section shows only for cached modes 1 and 4, where Question is 1.
		if (questionMode == 1 || questionMode == 4)
			findViewById(R.id.layout_way_1).setVisibility(View.VISIBLE);
		else
			findViewById(R.id.layout_way_1).setVisibility(View.GONE);
		
		((TextView)findViewById(R.id.tv_way1)).setText(FunSDK.TS("way") + " 1:" + FunSDK.TS("resetPwd_answer_devQuestion"));
		((TextView)findViewById(R.id.tv_way2)).setText(FunSDK.TS("way") + " 1:" + FunSDK.TS("local_network_reset_pwd"));
		
		// The language is sent only with a serial, and its reply is what starts the
		// safety-question request.
		if (deviceSn != null) {
			SetLanguage setLanguage = new SetLanguage();
			setLanguage.setLanguage(AppUtils.getLanguageName(this));
			FunSDK.DevConfigJsonNotLogin(allocHandle(), deviceSn, 
					"SetLanguage",
					HandleConfigData.getSendData("SetLanguage", "0x01", setLanguage), 1650, 
					-1, 0, 5000, 0);
		}
	}

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// 扫码重置
    	if(requestCode == 1) {
    		// Runs only when the scanner returned RESULT_OK for request code 1, reading the
    		// scanned text from the "core_result" extra.
    		if(resultCode == RESULT_OK) {
    			String qrcodeStr = data.getStringExtra("core_result");
    			requestVerifyCode(qrcodeStr);
    		}
    	}
    }
	
	/**
	 * Binds the input views, sets the password rule tip and attaches the input filter and the
	 * strength indicator to the password field.
	 */
	public final void initViews12() {
		answerInput1 = (EditText) findViewById(R.id.et_answer1);
		answerInput2 = (EditText) findViewById(R.id.et_answer2);
		
		pwdInput = ((EditText)findViewById(R.id.et_pwd));
		
		pwdTipsView = ((TextView)findViewById(R.id.pwd_tips));
		pwdTipsView.setText("*" + FunSDK.TS("TR_Rules_Of_Dev_Pwd"));
		confirmPwdInput = ((EditText)findViewById(R.id.et_confirmPwd));
		// Each setText here fires afterTextChanged again. The second pass finds no space and no
		// multibyte character, so the recursion stops after one round.
		pwdInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// All spaces are removed, including pasted ones, and the cursor is moved to the
				// end because setText resets it.
				if(pwdInput.getText().toString().contains(" ")) {
					pwdInput.setText(pwdInput.getText().toString().replace(" ", ""));
					pwdInput.setSelection(pwdInput.getText().toString().length());
				}else {
					// 去掉最后输入的多字节字符
					if(pwdInput.getText().toString().length() < pwdInput.getText().toString().getBytes().length) {
						// More bytes than chars means a multibyte character was typed, and only
						// the last char is dropped; for example "ab" plus one two-byte char has 3
						// chars and 4 bytes, leaving "ab". A single-char field is cleared.
						if(pwdInput.getText().toString().length() == 1) {
							pwdInput.setText("");
						}else {
							pwdInput.setText(
									pwdInput.getText().toString().substring(0, pwdInput.getText().toString().length() - 1));
						}
						pwdInput.setSelection(pwdInput.getText().toString().length());
					}
				}
			}
		});
		
		pwdLevelView = ((TextView)findViewById(R.id.tv_pwd_level));
		// The strength text updates as the password changes.
		InputValidator.bindPasswordStrengthView(this, pwdInput, pwdLevelView);
	}
}
