/*
 * Lists nearby Wi-Fi access points whose SSID contains a known device prefix, and lets the user
 * join one directly. The Wi-Fi info, scan result, DHCP info and password come from the launching
 * intent and are passed on unchanged, together with the chosen device, to
 * QuickConfigResultActivity. Tapping a row connects through WifiConnector. A pool thread then
 * polls the connection and posts the outcome to a main-thread handler, which dismisses the loading
 * dialog and either shows a timeout toast or opens the result screen. Pull-to-refresh waits two
 * seconds and rescans.
 */
package com.mobile.myeye.activity;

import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.myeye.entity.WiFiDevice;
import com.mobile.myeye.view.MyListView;
import com.taba.cctvpro.R;

import app.adapters.WiFiDeviceAdapter;
import app.base.BaseActivity;
import ui.dialog.LoadingDialog;
import threadpool.ThreadPoolManager;
import app.util.AppUtils;
import app.util.DeviceConstants;
import app.util.WifiConnector;

import java.util.ArrayList;
import java.util.List;

/**
 * Class DirectLinkActivity.
 * 快速配置列表界面
 */
public class DirectLinkActivity extends BaseActivity {

	/** Back。 */
	public ImageView backButton;
	
	/** WiFi 信息。 */
	public WifiInfo wifiInfo;
	
	/** WiFi 扫描结果。 */
	public ScanResult scanResult;
	
	/** DHCP信息。 */
	public DhcpInfo dhcpInfo;
	
	/** WIFI 密码。 */
	public String password;
	
	/** WIFI 管理。 */
	public WifiManager wifiManager;
	
	/** WiFi 设备列表。 */
	public List<WiFiDevice> devices;
	
	/** WiFi 设备列表适配器。 */
	public BaseAdapter deviceAdapter;
	
	/** 设备列表。 */
	public MyListView listView;
	
	/**
	 * This handler is bound to the main looper, so messages from the polling thread run on the UI
	 * thread. what 0 means timeout, and what 1 means connected, with msg.obj holding the
	 * WiFiDevice. The loading dialog is dismissed for every message, including unknown codes.
	 */
	public Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LoadingDialog.dismiss();
			switch (msg.what) {
			case 0x00:// 连接小循环失败
				Toast.makeText(DirectLinkActivity.this, FunSDK.TS("EE_DVR_SDK_TIMEOUT"), Toast.LENGTH_SHORT).show();
				break;
			case 0x01: // 连接成功后启动快速配置界面
				Intent intent = new Intent(DirectLinkActivity.this, QuickConfigResultActivity.class);
				intent.putExtra("wifiInfo", getWifiInfo(DirectLinkActivity.this));
				intent.putExtra("wifiResult", getScanResult(DirectLinkActivity.this));
				intent.putExtra("wifiDhcp", getDhcpInfo(DirectLinkActivity.this));
				intent.putExtra("password", getPassword(DirectLinkActivity.this));
				intent.putExtra("linkType", 1);
				intent.putExtra("wiFiDevice", (WiFiDevice)msg.obj);
				startActivity(intent);
				finish();
				break;
			}
		}
	};

	/**
	 * These static accessors let the anonymous listener, task and thread code below reach this
	 * instance's fields.
	 */
	public static WifiInfo getWifiInfo(DirectLinkActivity activity) {
		return activity.wifiInfo;
	}

	public static ScanResult getScanResult(DirectLinkActivity activity) {
		return activity.scanResult;
	}

	public static DhcpInfo getDhcpInfo(DirectLinkActivity activity) {
		return activity.dhcpInfo;
	}

	public static String getPassword(DirectLinkActivity activity) {
		return activity.password;
	}

	public static void refreshScan(DirectLinkActivity activity) {
		activity.scanDevices();
	}

	public static MyListView getListView(DirectLinkActivity activity) {
		return activity.listView;
	}

	/**
	 * The list is raw, so callers cast its elements to WiFiDevice.
	 */
	public static List getDevices(DirectLinkActivity activity) {
		return activity.devices;
	}

	public static WifiManager getWifiManager(DirectLinkActivity activity) {
		return activity.wifiManager;
	}

	public static Handler getHandler(DirectLinkActivity activity) {
		return activity.handler;
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		return 0;
	}

	@Override
	public void onViewClick(int viewId) {
		if (viewId == R.id.iv_derect_link_back_btn) {
			// 返回
			finish();
		}
	}

	@Override
	public void initData(Bundle bundle) {

		setContentView(R.layout.activity_direct_link);
		backButton = (ImageView) findViewById(R.id.iv_derect_link_back_btn);
		listView = (MyListView) findViewById(R.id.lv_pderect_link_list);
		listView.setPullLoadEnable(false);
		// The listView lookup must come before this call, which sets the adapter on it. This call
		// must come before bindListeners, because the refresh and item-click code dereference
		// devices and wifiManager.
		initData();
		bindListeners();
	}
	
	/**
	 * 初始化。
	 */
	public final void initData() {
		wifiInfo = getIntent().getParcelableExtra("wifiInfo");
		scanResult = getIntent().getParcelableExtra("wifiResult");
		dhcpInfo = getIntent().getParcelableExtra("wifiDhcp");
		password = getIntent().getStringExtra("password");
		wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
		// startScan only requests a new scan. scanDevices reads whatever results getScanResults
		// already holds, so the first list may be stale, and a later refresh shows newer results.
		wifiManager.startScan();
		devices = new ArrayList<WiFiDevice>();
		// The adapter holds this same list instance, so scanDevices refills it in place and
		// notifies the adapter instead of replacing it.
		deviceAdapter = new WiFiDeviceAdapter(this, devices);
		listView.setAdapter(deviceAdapter);
		scanDevices();
	}
	
	/**
	 * 扫描WiFi 设备。
	 */
	public final void scanDevices() {
		// Clearing first means each call rebuilds the list purely from the current scan results.
		devices.clear();
		List<ScanResult> list = wifiManager.getScanResults();
		for (ScanResult result : list) {
			if (AppUtils.isBlank(result.SSID) || result.SSID.equals("0x")) {
				continue;
			}
			boolean canUse = false;
			for (String prefix : DeviceConstants.devicePrefixes) {
				// The match is a case-insensitive substring test. With a prefix "cam", an SSID
				// "MyCAM_01" would qualify.
				if (result.SSID.toLowerCase().contains(prefix.toLowerCase())) {
					canUse = true;
					break;
				}
			}
			if (canUse) {
				WiFiDevice wiFiDevice = new WiFiDevice();
				// Quotes are stripped so the value compares equal to the stripped connection SSID
				// in the polling loop.
				wiFiDevice.ssid = AppUtils.stripQuotes(result.SSID);
				wiFiDevice.mac = result.BSSID;
				// Devices exists in DB or already added to list,ignore it.
				if (WiFiDevice.findBySsidAndMac(wiFiDevice) == null && !devices.contains(wiFiDevice)) {
					devices.add(wiFiDevice);
				}
			}
		}
		deviceAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 绑定监听。
	 */
	public final void bindListeners() {
		backButton.setOnClickListener(this);
		listView.setXListViewListener(new MyListView.OnXListViewListener() {
			@Override
			public void onRefresh() {
				// The two-second sleep runs off the UI thread. onPostExecute then runs on the UI
				// thread, rescans and ends the refresh state.
				new AsyncTask<Void, Void, Void>() {

					@Override
					public Void doInBackground(Void... params) {
						SystemClock.sleep(2000);
						return null;
					}

					@Override
					public void onPostExecute(Void result) {
						refreshScan(DirectLinkActivity.this);
						getListView(DirectLinkActivity.this).stopRefresh();
					}
				}.execute();
			}
			
			@Override
			public void onLoadMore() {
			}

		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, final long id) {
				// Row 0 does not map to a device, and device rows start at 1, so tapping row 3
				// reads devices.get(2).
				if (position == 0) {
					return;
				}
				final WiFiDevice device = (WiFiDevice) getDevices(DirectLinkActivity.this).get(
						position - 1);
				// The existing loading dialog is reused only while its activity is alive.
				// Otherwise a new one is created for this screen.
				if (LoadingDialog.getActivity() == null || LoadingDialog.getActivity().isFinishing()) {
					LoadingDialog.create(DirectLinkActivity.this);
				}
				LoadingDialog.setCancelable(false);
				LoadingDialog.setMessage(FunSDK.TS("Direct_Link_Device"));
				// If connectDefault returns false, no thread starts, and the dialog is dismissed
				// with an immediate failure toast.
				if (WifiConnector.getInstanceForManager(getWifiManager(DirectLinkActivity.this))
						.connectDefault(device.ssid)) {
					ThreadPoolManager.getInstance().startThreadWithPriority(new Thread() {
						@Override
						public void run() {
							// The SSID match is checked before the timeout test. A connection seen
							// at the five-second mark therefore still succeeds and waits two more
							// seconds before posting what 1. Checks repeat about every 500 ms,
							// roughly 11 attempts in total.
							long oldTime = System.currentTimeMillis();
							while (true) {
								long newTime = System.currentTimeMillis();
								// 超过5秒认为 连接失败
								if (AppUtils.stripQuotes(
										getWifiManager(DirectLinkActivity.this).getConnectionInfo().getSSID()).equals(device.ssid)
										&& getWifiManager(DirectLinkActivity.this).isWifiEnabled()) {
									SystemClock.sleep(2000);
									Message msg = new Message();
									msg.what = 1;
									msg.obj = device;
									getHandler(DirectLinkActivity.this).sendMessage(msg);
									return;
								}
								if ((newTime - oldTime) >= 5000) {// 超时
									break;
								}
								SystemClock.sleep(500);
							}
							// Reached only after the loop times out. The handler then shows the
							// timeout toast.
							getHandler(DirectLinkActivity.this).sendEmptyMessage(0x00);
						}
					}, 4);
					
				} else {
					LoadingDialog.dismiss();
					Toast.makeText(DirectLinkActivity.this, FunSDK.TS("Wifi_Connect_Failed"), Toast.LENGTH_SHORT).show();
				}

			}
		});
	}
}
