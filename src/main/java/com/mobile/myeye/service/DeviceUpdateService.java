/*
 * Runs a firmware upgrade of the current device through FunSDK and reports progress in
 * notification 30 and in broadcasts to the device-about screen. onCreate builds the notification
 * and gets an SDK handle, onStartCommand reads the upgrade mode and starts the upgrade, and
 * OnFunSDKResult turns each SDK message into notification text plus a status broadcast. After the
 * device restarts it requests fresh device info, stores it in DeviceManager and broadcasts a
 * refresh.
 */
package com.mobile.myeye.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.struct.H264_DVR_DEVICEINFO;
import com.taba.cctvpro.R;

import app.util.AppUtils;

import app.device2.DeviceManager;

import config.ByteConverter;

/**
 * 
 * 设备更新
 */
@SuppressLint("NewApi")
public class DeviceUpdateService extends Service implements IFunSDKResult {

	public NotificationManager notificationManager;
	public Notification.Builder notificationBuilder;
	public int sdkHandle;
	/**
	 * -1 means no upgrade was requested; a null start intent keeps the value from the previous
	 * start.
	 */
	public int upgradeCheckFlag = -1;

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {

		switch (msg.what) {
			case 5119:
				// 升级开始
				notificationManager.notify(30, this.notificationBuilder.setProgress(100, 0, true).build());
				break;
			case 5120:
				// 升级进度
				if (msg.arg1 == 1) {
					notificationBuilder.setContentText(FunSDK.TS("Downloading")).setProgress(100, msg.arg2, false);
					broadcastStatus(false, FunSDK.TS("Downloading2") + msg.arg2 + "%");
				} else if (msg.arg1 == 2) {
					notificationBuilder.setContentText(FunSDK.TS("Uploading")).setProgress(100,
							msg.arg2, false);
					broadcastStatus(false, FunSDK.TS("Uploading") + msg.arg2 + "%");
				} else if (msg.arg1 == 3) {
					notificationBuilder.setContentText(FunSDK.TS("Is_Been_Updated")).setProgress(100,
							msg.arg2, false);
					broadcastStatus(false, FunSDK.TS("Is_Been_Updated") + msg.arg2 + "%");
				} else if (msg.arg1 == 10) {
					if (msg.arg2 == 0) {
						notificationBuilder.setContentText(FunSDK.TS("Update_Success")).setProgress(100, 100, false);
						broadcastStatus(false, FunSDK.TS("Update_Success"));
					} else if (msg.arg2 == 200) {
						notificationBuilder.setContentText(FunSDK.TS("Update_Success")).setProgress(100, 100, false);
						broadcastStatus(false, FunSDK.TS("Update_Success"));
					} else {
						notificationBuilder.setContentText(FunSDK.TS("Update_Failed"));
						broadcastStatus(false, FunSDK.TS("Update_Failed"));
					}
				} else {
					notificationBuilder.setContentText(FunSDK.TS("Update_Failed"));
					broadcastStatus(false, FunSDK.TS("Update_Failed"));
				}
				// Posted once after the branch, with whatever text and progress that branch set.
				notificationManager.notify(30, notificationBuilder.build());
				break;
			case 5103:
				// 正在重启
				notificationManager.cancel(30);
				broadcastStatus(true, FunSDK.TS("Reconnecting"));
				notificationBuilder = new Notification.Builder(this)
						.setContentTitle(FunSDK.TS("Equipment_Update"))
						.setContentText(FunSDK.TS("Reconnecting"))
						.setSmallIcon(R.drawable.icon)
						.setAutoCancel(false);
				// Channel 1004 is created in onCreate, before any of these notifications is
				// posted.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
					notificationBuilder.setChannelId("1004");
				}
				notificationManager.notify(30, notificationBuilder.build());
				break;
			case 5104:
				// 重启后回调
				notificationBuilder.setContentText(FunSDK.TS("Device_Update_Success")); // 更新完毕
				broadcastStatus(false, FunSDK.TS("Device_Update_Success"));
				notificationManager.notify(30, notificationBuilder.build());
				// The reply arrives later as message 5109 with arg3 equal to 4, which is the
				// attribute requested here.
				if (AppUtils.isValidText(DeviceManager.getInstance().currentDevId)) {
					FunSDK.DevGetAttr(sdkHandle, DeviceManager.getInstance().currentDevId,
							4, -1, -1, 0, 0);
				}
				break;
			case 5109:
				// 刷新设备信息
				if (msgContent.arg3 == 4) {
					if (msg.arg1 > 0) {
						System.out.println("DeviceUpdateService--->" + ByteConverter.toText(msgContent.pData));
						H264_DVR_DEVICEINFO deviceInfo = new H264_DVR_DEVICEINFO();
						ByteConverter.fillStruct(deviceInfo, msgContent.pData);
						DeviceManager.getInstance().setDeviceInfo(msgContent.str,
								deviceInfo, msg.arg2);
						// 广播通知
						Intent intent = new Intent();
						intent.setAction("com.mobile.myeye.device.devabout.view.DeviceAboutActivity");
						intent.putExtra("refresh", true);
						sendBroadcast(intent);
					}
				}
				break;
		}
		return 0;
	}

	/**
	 * Both status and refresh broadcasts use the same action string; show_progress is true only
	 * for the reconnecting state.
	 */
	public final void broadcastStatus(boolean showProgress, String status) {
		Intent intent = new Intent();
		intent.setAction("com.mobile.myeye.device.devabout.view.DeviceAboutActivity");
		intent.putExtra("status", status);
		intent.putExtra("show_progress", showProgress);
		sendBroadcast(intent);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate() {
		super.onCreate();
		this.notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationBuilder = new Notification.Builder(this)
				.setContentTitle(FunSDK.TS("Equipment_Update"))
				.setContentText(FunSDK.TS("Can_Upgrade"))
				.setSmallIcon(R.drawable.icon)
				.setAutoCancel(true);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			notificationBuilder .setChannelId("1004");
			String name = FunSDK.TS("Equipment_Update");
			int importance = NotificationManager.IMPORTANCE_LOW;
			NotificationChannel mChannel = new NotificationChannel("1004", name, importance);
			notificationManager.createNotificationChannel(mChannel);

		}

		// The returned id is the handle later passed to DevStartUpgrade and DevGetAttr and
		// released in onDestroy.
		sdkHandle = FunSDK.GetId(sdkHandle, this);
	}

	@Override
	public void onDestroy() {
		FunSDK.UnRegUser(sdkHandle);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent != null) {
			upgradeCheckFlag = intent.getIntExtra("checkUpgrade", -1); // 升级方式
		}

		// A missing or negative checkUpgrade extra only shows the already-newest toast and starts
		// nothing.
		if (upgradeCheckFlag < 0) {
			Toast.makeText(this, FunSDK.TS("Version_newest_user"), Toast.LENGTH_SHORT).show();
			return super.onStartCommand(intent, flags, startId);
		}
		// Upgrades whichever device DeviceManager currently holds as currentDevId, using the given
		// mode.
		FunSDK.DevStartUpgrade(sdkHandle, DeviceManager.getInstance().currentDevId, upgradeCheckFlag, 0);

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
