/*
 * Buffers SDK log lines in a shared, bounded in-memory queue and configures FunSDK logging from
 * stored preferences. onCreate registers with FunSDK and records app version, device model and SDK
 * level; onStartCommand builds a level mask and calls LogInit; each type 1 message with non-empty
 * text becomes a Logging entry stamped with the current time.
 */
package com.mobile.myeye.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.entity.Logging;

import app.util.AppUtils;
import app.util.PreferenceStore;

import java.util.Date;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * 
 * 日志记录
 */
public class LoggingService extends Service implements IFunSDKResult {

	public int userId;
	/**
	 * Static and shared; every onCreate replaces it with an empty queue, dropping earlier entries.
	 */
	public static Queue<Logging> logQueue;
	public String appVersion = "";
	public String deviceModel = "";
	public int androidSdkVersion;

	public int logLevelMask;

	/**
	 * Creates an 800-entry queue on first use if none exists yet.
	 */
	public static Queue<Logging> getLogQueue() {
		if (logQueue == null) {
			logQueue = new ArrayBlockingQueue<>(800);
		}
		return logQueue;
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		switch (msg.what) {
			case 1:
				if (AppUtils.isValidText(msgContent.str)) {
					Logging logging = new Logging(AppUtils.formatDate("yyyy-MM-dd HH:mm:ss", new Date()),
							deviceModel, appVersion, androidSdkVersion, msgContent.str);

					// 缓存日志
					if (!getLogQueue().offer(logging)) {
						getLogQueue().poll();
						getLogQueue().offer(logging);
					}
				}
				break;
		}
		return 0;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		logQueue = new ArrayBlockingQueue<>(800);
		userId = FunSDK.RegUser(this);
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			appVersion = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		deviceModel = Build.MODEL;
		androidSdkVersion = Build.VERSION.SDK_INT;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// ORs the three preference values; with defaults 1, 2 and 0 the mask is 3.
		logLevelMask = PreferenceStore.getInstance(this).getInt("logging_ui", 1) // 显示日志界面
				| PreferenceStore.getInstance(this).getInt("logging_file", 2) // 记录到文件
				| PreferenceStore.getInstance(this).getInt("logging_net", 0);  // 发送到服务器

		// Server, port and mask are all read fresh on each start, so a restart picks up changed
		// settings.
		FunSDK.LogInit(userId, PreferenceStore.getInstance(this).getString("logging_server", "203.0.113.10"),
				PreferenceStore.getInstance(this).getInt("logging_port", 9911), MyEyeApplication.logDirPath + "/logging.log", logLevelMask);

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		FunSDK.UnRegUser(userId);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
