/*
 * Lets the user add a device by typing it in, by scanning a QR code, or from a device search, then
 * sends the entry to be added. createContentView binds the views, wires the click listeners and
 * then reads any edit arguments; initArguments writes into the bound views and creates the
 * handler, so this order must hold. Scan results arrive in onActivityResult, which picks a decoder
 * and prefills the fields. submitDevice checks the fields and builds an SDBDeviceInfo that
 * DeviceAddHandler adds. onAddDeviceResult then closes the host with that info on success or
 * reports the error.
 */
package com.mobile.myeye.device.adddevice.view;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.myeye.activity.RetrievePasswordByScanActivity;
import com.mobile.myeye.activity.ScanQRCodeActivity;
import com.mobile.myeye.activity.SearchDeviceResultActivity;
import com.mobile.myeye.fragment.BasePermissionFragment;
import com.taba.cctvpro.R;

import app.device2.DeviceManager;
import app.util.AppUtils;
import util.StringUtils2;
import config.ByteConverter;
import device.DeviceAddHandler;
import listener.AlarmListener;
import util.DensityUtil;
import ui.ErrorReporter;
import ui.dialog.LoadingDialog;

import java.util.Map;

import org.json.JSONObject;

public class AddDeviceFragment extends BasePermissionFragment implements View.OnClickListener,
		AlarmListener {

	/**
	 * Request code for the QR scanner. It is sent from onPermissionGranted and checked in
	 * onActivityResult.
	 */
	private static final int EDIT_SEND_MESSAGE = 100;
	/**
	 * Request code for the device search screen. When that screen returns with result code 100,
	 * its data is passed on unchanged.
	 */
	private static final int SEARCH_SEND_MESSAGE = 200;

	public EditText nameEdit;
	public EditText snEdit;
	public EditText portEdit;
	public EditText userEdit;
	public EditText pwdEdit;
	public LinearLayout portLayout;
	public LinearLayout userLayout;
	public LinearLayout pwdLayout;
	public ImageView scanBut;
	public CheckedTextView advanceCheck;
	public CheckedTextView ddnsCheck;
	public Button confirmButton;
	public Button searchButton;
	public TextView forgetPwdText;

	/**
	 * Rebuilt on every submitDevice call. onAddDeviceResult reads it for the broadcast and the
	 * result, so it holds the last submitted device.
	 */
	public SDBDeviceInfo deviceInfo;

	// Modify当编辑设备的时候，带过来的参数
	public String editSerialNum;
	public String editDevUser;
	public String editDevPwd;
	/**
	 * When true and the password field still equals MD5Pwd, submitDevice sends the password with
	 * an "MD5_" prefix. Every manual or share-code prefill resets it to false.
	 */
	public boolean isMD5Pwd = false;
	public String MD5Pwd;
	public DeviceAddHandler handler;
	/**
	 * Copied into st_7_nType on submit. It is set to 0 for plain serials and taken from the code's
	 * type field for share codes and encoded serials.
	 */
	public int devType; // 设备类型

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_add_device, container, false);
		bindViews(root);
		setListeners();
		initArguments();
		return root;
	}

	public final void bindViews(View root) {
		nameEdit = root.findViewById(R.id.et_add_dev_name);
		// Limits the device name to the length given to AppUtils.createLengthFilter, 24.
		nameEdit.setFilters(new InputFilter[] {AppUtils.createLengthFilter(24)});
		snEdit = root.findViewById(R.id.et_add_dev_sn);
		portEdit = root.findViewById(R.id.et_add_dev_port);
		userEdit = root.findViewById(R.id.et_add_dev_user);
		pwdEdit = root.findViewById(R.id.et_add_dev_password);
		portLayout = root.findViewById(R.id.ll_port);
		userLayout = root.findViewById(R.id.ll_user);
		pwdLayout = root.findViewById(R.id.ll_password);
		scanBut = root.findViewById(R.id.iv_add_dev_scan);
		advanceCheck = root.findViewById(R.id.ctv_add_dev_advance);
		ddnsCheck = root.findViewById(R.id.ctv_add_dev_ddns);
		confirmButton = root.findViewById(R.id.btn_add_dev_confirm);
		searchButton = root.findViewById(R.id.btn_add_dev_search);
		forgetPwdText = root.findViewById(R.id.tv_forget_pwd);
	}

	/**
	 * Must run after bindViews, because it writes the edit values straight into the views. It also
	 * creates the handler that submitDevice uses.
	 */
	public final void initArguments(){
		Bundle bundle = getArguments();
		if (null != bundle) {
			editSerialNum = bundle.getString("devSn");
			editDevUser = bundle.getString("user");
			editDevPwd = bundle.getString("devPassword");
			isMD5Pwd = bundle.getBoolean("isMD5Pwd");
		}

		if (null != editSerialNum) {
			nameEdit.setText(DensityUtil.getDevName(editSerialNum));
			snEdit.setText(editSerialNum);
			// User and password are shown, with the advanced section opened, only when at least
			// one of them was passed. A serial on its own fills just the name and serial fields.
			if (null != editDevUser || null != editDevPwd) {
				// Keeps the incoming password so that, if it is left unchanged, submitDevice can
				// send it as already hashed.
				if (isMD5Pwd) {
					MD5Pwd = editDevPwd;
				}
				userEdit.setText(editDevUser);
				pwdEdit.setText(editDevPwd);
				advanceCheck.setChecked(true);
				userLayout.setVisibility(View.VISIBLE);
				pwdLayout.setVisibility(View.VISIBLE);
			}
		}

		handler = new DeviceAddHandler(this);
	}

	public final void setListeners() {
		scanBut.setOnClickListener(this);
		advanceCheck.setOnClickListener(this);
		ddnsCheck.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		forgetPwdText.setOnClickListener(this);
	}

	/**
	 * Handles scanner and search results. A scan that contains "http" is read as query parameters;
	 * otherwise the raw text is used either as a plain key or as an encoded serial.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == Activity.RESULT_OK && requestCode == EDIT_SEND_MESSAGE) {
			String text = data.getStringExtra("core_result");
			if(text != null) {
				// For URLs, an "sv" parameter is tried first. Failing that, a share-info parameter
				// on the share host is tried, then an "appsn" parameter, each passed to its own
				// decoder.
				if(text.contains("http")){
					Map<String, String> map = AppUtils.parseQueryParams(text);
					String qr_info = null;
					if (map != null){
						qr_info = map.get("sv");
					}
					if(qr_info != null && qr_info.length() > 0){
						// The SDK decodes the "sv" value into another query string carrying sn,
						// user and pwd.
						String qr_data = FunSDK.DecQRCodeDevInfo(qr_info);
						String serial = null;
						String user = null;
						String password = null;
						Map<String, String> map_data = AppUtils.parseQueryParams(qr_data);
						if (map_data != null){
							serial = map_data.get("sn");
							user = map_data.get("user");
							password = map_data.get("pwd");
						}
						if(serial != null && serial.length() > 0 && AppUtils.isValidKey(serial)) {
							// An empty or missing user becomes "admin".
							if (null == user || 0 == user.length()) {
								user = "admin";
							}
							nameEdit.setText(DensityUtil.getDevName(serial));
							snEdit.setText(serial);
							userEdit.setText(user);
							// A password present in the code is treated as pre-hashed: it sets
							// isMD5Pwd and keeps a copy in MD5Pwd, so submit prefixes it with
							// "MD5_" unless the user edits it.
							if(password == null){
								pwdEdit.setText("");
							} else {
								pwdEdit.setText(password);
								advanceCheck.setChecked(true);
								userLayout.setVisibility(View.VISIBLE);
								pwdLayout.setVisibility(View.VISIBLE);
								isMD5Pwd = true;
								MD5Pwd = pwdEdit.getText().toString();
							}
							devType = 0;
						} else {
							Toast.makeText(attachedActivity, FunSDK.TS("Invaild_SerialNum"), Toast.LENGTH_SHORT).show();
						}
					}else {
						if(text.contains("https://d.devshare.example") && map.get("shareInfo") != null && map.get("shareInfo").length() > 0){
							handleShareInfo(map.get("shareInfo"));
						} else if (map.get("appsn") != null && map.get("appsn").length() > 0) {
							String appsn = map.get("appsn");
							handleSerialNumber(appsn);
						} else {
							Toast.makeText(attachedActivity, FunSDK.TS("Invaild_SerialNum"), Toast.LENGTH_SHORT).show();
						}
					}
				} else if(AppUtils.isValidKey(text.toLowerCase())) {
					// The key is lowercased before use here and again in submitDevice, so
					// mixed-case scans match the same device.
					nameEdit.setText(DensityUtil.getDevName(text.toLowerCase()));
					snEdit.setText(text.toLowerCase());
					pwdEdit.setText("");
					MD5Pwd = null;
					isMD5Pwd = false;
					devType = 0;
				} else {
					// Text that is neither a URL nor a valid key is treated as an encoded device
					// string.
					handleSerialNumber(text);
				}
			} else {
				Toast.makeText(attachedActivity, FunSDK.TS("TR_Invalid_QR_Code"), Toast.LENGTH_SHORT).show();
			}
		} else if(requestCode == SEARCH_SEND_MESSAGE && resultCode == 100) {
			// Passes the search screen's data up as the host's result, using the same code 100
			// that onAddDeviceResult uses on success.
			attachedActivity.setResult(100, data);
			attachedActivity.finish();
		}
	}

	/**
	 * Decodes a share payload into JSON with devId, userId, pwd, loginName, shareTimes and
	 * devType. Blank input, empty decoded text, missing devId or userId, and any thrown exception
	 * all end in the invalid-code toast.
	 */
	public final void handleShareInfo(String shareInfo){
		try {
			if (StringUtils2.isBlank(shareInfo)){
				Toast.makeText(getActivity(), FunSDK.TS("TR_Invalid_QR_Code"), Toast.LENGTH_LONG).show();
			}else {
				String decInfo = FunSDK.DecGeneralDevInfo(shareInfo);
				if (TextUtils.isEmpty(decInfo)){
					Toast.makeText(getActivity(), FunSDK.TS("TR_Invalid_QR_Code"), Toast.LENGTH_LONG).show();
				}else {
					JSONObject dataObject = new JSONObject(decInfo);
					if (dataObject.has("devId") && dataObject.has("userId")){
						String devId = dataObject.optString("devId");
						String userId = dataObject.optString("userId");
						String pwd = dataObject.optString("pwd");
						String loginName = dataObject.optString("loginName");
						long nShareTime = dataObject.optInt("shareTimes");
						int devType = dataObject.optInt("devType");

						// Both values are in seconds. A code is expired when more than 1800
						// seconds (30 minutes) have passed: shareTimes 1000 and now 2900 gives
						// 1900, which is more than 1800, so it is rejected.
						long nowTimeMs = System.currentTimeMillis() / 1000;
						if(nowTimeMs - nShareTime > 30 * 60) {
							// 如果超过30分钟则返回二维码失效
							Toast.makeText(getActivity(), FunSDK.TS("TR_QRCode_Is_Expired"), Toast.LENGTH_LONG).show();
							return;
						}
						// A device serial fills the serial field directly. Otherwise devId must be
						// exactly "host:port", where the host passes the IP or domain check, and
						// that fills DDNS mode with the port.
						if (DensityUtil.isDevSn(devId)){
							nameEdit.setText(DensityUtil.getDevName(devId));
							snEdit.setText(devId);
							userEdit.setText(TextUtils.isEmpty(loginName) ? "admin" : loginName);
							pwdEdit.setText(pwd);
							MD5Pwd = "";
							isMD5Pwd = false;
							this.devType = devType;
						}else if (devId.split(":").length == 2 && (DensityUtil.isIp(devId.split(":")[0]) || DensityUtil.isDomain(devId.split(":")[0]))){
							String port = devId.split(":")[1];
							ddnsCheck.setChecked(true);
							nameEdit.setText(DensityUtil.getDevName(devId.split(":")[0]));
							snEdit.setText(devId.split(":")[0]);
							userEdit.setText(TextUtils.isEmpty(loginName) ? "admin" : loginName);
							pwdEdit.setText(pwd);
							portEdit.setText(port);
							MD5Pwd = "";
							isMD5Pwd = false;
							this.devType = devType;
						}
					}else {
						Toast.makeText(getActivity(), FunSDK.TS("TR_Invalid_QR_Code"), Toast.LENGTH_LONG).show();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), FunSDK.TS("TR_Invalid_QR_Code"), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Decodes a comma-separated string: field 0 is a serial or "host:port", field 1 the user,
	 * field 2 the password, field 3 the type, and an optional field 4 a timestamp in seconds.
	 * Fewer than three fields throws, which the outer catch turns into the invalid-serial toast.
	 */
	public final void handleSerialNumber(String code) {
		try {
			if(StringUtils2.isBlank(code)){
				Toast.makeText(getActivity(), FunSDK.TS("Invaild_SerialNum"), Toast.LENGTH_LONG).show();
			}else {
				String info = FunSDK.DecDevInfo(code);
				if(TextUtils.isEmpty(info)){
					Toast.makeText(getActivity(), FunSDK.TS("Invaild_SerialNum"), Toast.LENGTH_LONG).show();
				}else {
					String[] arrayStr = info.split(",");
					if(DensityUtil.isDevSn(arrayStr[0])){
						// The expiry check runs only when a fifth, all-digit field exists. Codes
						// without one are never treated as expired.
						if(arrayStr.length >= 5 && DensityUtil.isDigits(arrayStr[4])) { // 验证二维码有效时间
							long nowTimeMs = System.currentTimeMillis() / 1000;
							if(nowTimeMs - Long.parseLong(arrayStr[4]) > 30 * 60) {
								// 如果大于30分钟则返回二维码失效
								Toast.makeText(getActivity(), FunSDK.TS("TR_QRCode_Is_Expired"), Toast.LENGTH_LONG).show();
								return;
							}
						}
						nameEdit.setText(DensityUtil.getDevName(arrayStr[0]));
						snEdit.setText(arrayStr[0]);
						userEdit.setText(arrayStr[1]);
						pwdEdit.setText(arrayStr[2]);
						advanceCheck.setChecked(true);
						userLayout.setVisibility(View.VISIBLE);
						pwdLayout.setVisibility(View.VISIBLE);
						MD5Pwd = "";
						isMD5Pwd = false;
						// A missing or non-numeric fourth field falls back to type 0 instead of
						// rejecting the code.
						try {
							devType = Integer.parseInt(arrayStr[3]);
						} catch (Exception e) {
							e.printStackTrace();
							devType = 0;
						}
					} else if(arrayStr[0].split(":").length == 2 && (DensityUtil.isIp(arrayStr[0].split(":")[0]) || DensityUtil.isDomain(arrayStr[0].split(":")[0]))) {
						if(arrayStr.length >= 5 && DensityUtil.isDigits(arrayStr[4])) { // 验证二维码有效时间
							long nowTimeMs = System.currentTimeMillis() / 1000;
							if(nowTimeMs - Long.parseLong(arrayStr[4]) > 30 * 60) {
								// 如果大于30分钟则返回二维码失效
								Toast.makeText(getActivity(), FunSDK.TS("TR_QRCode_Is_Expired"), Toast.LENGTH_LONG).show();
								return;
							}
						}

						// Switches the form into DDNS mode as a click on that option would: the
						// port row is shown, the scan button hidden and the hint changed. A
						// non-numeric port becomes 34567, so "host:abc" yields port 34567.
						String port = arrayStr[0].split(":")[1];
						ddnsCheck.setChecked(true);
						portLayout.setVisibility(View.VISIBLE);
						scanBut.setVisibility(View.GONE);
						snEdit.setHint(FunSDK.TS("Enter_IP_Domain"));
						nameEdit.setText(DensityUtil.getDevName(arrayStr[0]));
						snEdit.setText(arrayStr[0].split(":")[0]);

						if (AppUtils.isNumeric(port)){
							portEdit.setText(port);
						}else {
							portEdit.setText("34567");
						}

						// A blank user becomes "admin". The password is copied as decoded.
						userEdit.setText(TextUtils.isEmpty(arrayStr[1])? "admin" : arrayStr[1]);

						if (arrayStr[2] != null) {
							pwdEdit.setText(arrayStr[2]);
						}
					}else {
						Toast.makeText(getActivity(), FunSDK.TS("Invaild_SerialNum"), Toast.LENGTH_LONG).show();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), FunSDK.TS("Invaild_SerialNum"), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The camera permission has been granted, so the scanner is opened. Its result comes back to
	 * onActivityResult under EDIT_SEND_MESSAGE.
	 */
	@Override
	public void onPermissionGranted(String permission) {
		Intent intent = new Intent(attachedActivity, ScanQRCodeActivity.class);
		startActivityForResult(intent, EDIT_SEND_MESSAGE);
	}

	@Override
	public void onPermissionDenied(String permission) {

	}

	@Override
	public void onSettingsReturned(boolean allGranted, String permission) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both checkable options are toggled by hand here and the matching rows shown or hidden.
		// The DDNS option also swaps the serial hint and hides the scan button.
		case R.id.ctv_add_dev_advance:
			if(advanceCheck.isChecked()) {
				advanceCheck.setChecked(false);
				userLayout.setVisibility(View.GONE);
				pwdLayout.setVisibility(View.GONE);
			} else {
				advanceCheck.setChecked(true);
				userLayout.setVisibility(View.VISIBLE);
				pwdLayout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.ctv_add_dev_ddns:
			if(ddnsCheck.isChecked()) {
				ddnsCheck.setChecked(false);
				portLayout.setVisibility(View.GONE);
				scanBut.setVisibility(View.VISIBLE);
				snEdit.setHint(FunSDK.TS("Serial_Num"));
			} else {
				ddnsCheck.setChecked(true);
				portLayout.setVisibility(View.VISIBLE);
				scanBut.setVisibility(View.GONE);
				snEdit.setHint(FunSDK.TS("Enter_IP_Domain"));
			}
			break;
		case R.id.iv_add_dev_scan:
			// The permission request and scan run only when AppUtils.isFastClick reports false, so
			// rapid repeat taps are ignored.
			if (!AppUtils.isFastClick()) {
				requestPermissionIfNeeded(FunSDK.TS("TR_No_Permission_CAMERA"),
						Manifest.permission.CAMERA);
				return;
			}
			break;
		case R.id.btn_add_dev_confirm:
			submitDevice();
			break;
		case R.id.btn_add_dev_search:
			Intent intent = new Intent(hostActivity, SearchDeviceResultActivity.class);
			startActivityForResult(intent, SEARCH_SEND_MESSAGE);
			break;
		case R.id.tv_forget_pwd:
			startActivity(new Intent(attachedActivity, RetrievePasswordByScanActivity.class));
			break;
		}
	}

	/**
	 * Checks the form and fills deviceInfo in this order: name, serial, port, address, user,
	 * password, name bytes, type. Any failed check shows a toast or a field error and returns
	 * before the loading dialog or the handler is reached.
	 */
	public final void submitDevice() {
		int devPort;
		deviceInfo = new SDBDeviceInfo();
		String name = nameEdit.getText().toString().trim();
		// The serial is trimmed and lowercased so that it matches what the scan paths store.
		String sn = snEdit.getText().toString().trim().toLowerCase();
		String port = portEdit.getText().toString().trim();
		String user = userEdit.getText().toString().trim();
		String pwd = pwdEdit.getText().toString().trim();

		deviceInfo.isOnline = true;

		if (AppUtils.isBlank(name)) {
			Toast.makeText(attachedActivity, FunSDK.TS("Info_Error1"),
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (AppUtils.isBlank(sn)) {
			Toast.makeText(attachedActivity, FunSDK.TS("Info_Error1"),
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (ddnsCheck.isChecked()) {
			try {
				// Only in DDNS mode, a non-blank port must parse within 1 to 65535. A non-numeric
				// value throws and gets the same field error, while a blank value passes.
				if (!AppUtils.isBlank(port) && (Integer.parseInt(port) < 1 || Integer.parseInt(port) > 65535)) {
					portEdit.setError(FunSDK.TS("Info_Error4"));
					return;
				}
			} catch (NumberFormatException e) {
				portEdit.setError(FunSDK.TS("Info_Error4"));
				return;
			}
		}

		try {
			// An IP or URL address defaults a blank or non-numeric port to 34567. Other entries
			// use the port only if it is valid and numeric, and 0 otherwise.
			if (AppUtils.isIpAddress(sn) || AppUtils.isUrl(sn)) {
				if (AppUtils.isBlank(port) || !AppUtils.isNumeric(port)) {
					port = "34567";
				}
				devPort = Integer.parseInt(port);
			} else {
				if (AppUtils.isValidText(port) && AppUtils.isNumeric(port)) {
					devPort = Integer.parseInt(port);
				} else {
					devPort = 0;
				}
			}
			deviceInfo.st_6_nDMZTcpPort = devPort;
		} catch (NumberFormatException ex) {
			deviceInfo.st_6_nDMZTcpPort = 34567;
		}

		// 序列号
		if (AppUtils.isValidKey(sn)) {
			// A valid key is stored as the device id. An IP or URL is stored as "address:port"
			// using the port chosen above, for example "host" with 8000 becomes "host:8000".
			// Anything else is rejected.
			ByteConverter.copyStringToBytes(deviceInfo.st_0_Devmac, sn);
		} else {
			if (AppUtils.isIpAddress(sn) || AppUtils.isUrl(sn)) {
				ByteConverter.copyStringToBytes(deviceInfo.st_0_Devmac, sn + ":" + deviceInfo.st_6_nDMZTcpPort);
			} else {
				Toast.makeText(attachedActivity, FunSDK.TS("Info_Invalid"),
						Toast.LENGTH_SHORT).show();
				return;
			}
		}

		// 用户名
		if (AppUtils.isBlank(user)) {
			ByteConverter.copyStringToBytes(deviceInfo.st_4_loginName, "admin");
		} else {
			// These user names are refused here, comparing case-insensitively except for "666666".
			// A blank user is sent as "admin".
			if ("default".equals(user.toLowerCase()) || "666666".equals(user) || "guest".equals(user.toLowerCase())) {
				userEdit.setError(FunSDK.TS("UserName_illegal"));
				return;
			}
			ByteConverter.copyStringToBytes(deviceInfo.st_4_loginName, user);
		}

		// 密码
		if (AppUtils.isBlank(pwd)) {
			ByteConverter.copyStringToBytes(deviceInfo.st_5_loginPsw, "");
		} else {
			// The prefix is added only if the text still matches the password that was prefilled
			// as hashed. Any edit sends the typed text as it is.
			if (isMD5Pwd && pwd.equals(MD5Pwd)) {
				ByteConverter.copyStringToBytes(deviceInfo.st_5_loginPsw, "MD5_" + pwd);
			} else {
				ByteConverter.copyStringToBytes(deviceInfo.st_5_loginPsw, pwd);
			}
		}

		// DeviceName
		ByteConverter.copyStringToBytes(deviceInfo.st_1_Devname, name);
		deviceInfo.st_7_nType = devType;

		// The dialog cannot be cancelled and stays up until onAddDeviceResult dismisses it.
		LoadingDialog.setCancelable(false);
		LoadingDialog.show(FunSDK.TS("Adding_Device"));
		handler.addDevice(deviceInfo);
	}

	@Override
	public void onRelease() {
	}

	/**
	 * Always dismisses the loading dialog first. On success it may broadcast the new device id
	 * with update flag 0, then returns deviceInfo to the host with result code 100 and finishes
	 * the host. On failure it passes the event, sequence and JSON to ErrorReporter.
	 */
	@Override
	public void onAddDeviceResult(boolean success, int event, int seq, String json) {
		LoadingDialog.dismiss();
		if (success) {
			Toast.makeText(hostActivity, FunSDK.TS("Add_dev_s"), Toast.LENGTH_SHORT).show();

			if (DeviceManager.getInstance().getConfigs().isUpdateBroadcastEnabled()) {
				Intent intent = new Intent("com.mobile.myeye.update_device");
				intent.putExtra("device_sn", ByteConverter.bytesToString(deviceInfo.st_0_Devmac));
				intent.putExtra("device_update_flag", 0);
				hostActivity.sendBroadcast(intent);
			}

			Intent intent = new Intent();
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("deviceInfo", deviceInfo);
			intent.putExtras(mBundle);
			hostActivity.setResult(100, intent);
			hostActivity.finish();
		} else {
			ErrorReporter.getInstance().showError(event, seq, json, false);
		}
	}
}
