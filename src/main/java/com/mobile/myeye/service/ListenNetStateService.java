/*
 * Keeps FunSDK told what kind of network is active. While the service exists, a receiver
 * registered for connectivity changes sets FunSDK int attribute 7 to 1 on Wi-Fi and to 2 on
 * Ethernet or mobile data.
 */
package com.mobile.myeye.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import com.lib.FunSDK;

import util.DensityUtil;

/**
 * 
 * 监听网络变化
 */
public class ListenNetStateService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public NetStateReceiver netStateReceiver;

	@Override
	public void onCreate() {
		super.onCreate();

		netStateReceiver = new NetStateReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Registered through the DensityUtil helper and removed in onDestroy.
		DensityUtil.registerReceiver(this, netStateReceiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(netStateReceiver);
	}

	// 网络监听
	public class NetStateReceiver extends BroadcastReceiver {

		/**
		 * Both fields are refreshed on every connectivity broadcast.
		 */
		public ConnectivityManager connectivityManager;
		public NetworkInfo networkInfo;

		@Override
		public void onReceive(Context context, Intent intent) {
			// 只监听网络连接Action
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				connectivityManager = (ConnectivityManager) ListenNetStateService.this
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				// 获取网络状态信息
				networkInfo = connectivityManager.getActiveNetworkInfo();
				// No active network, an unavailable one or any other network type leaves the
				// attribute as it was.
				if (null != networkInfo && networkInfo.isAvailable()) {
					if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) { // 连接的是wifi
						FunSDK.SetFunIntAttr(7, 1);
					} else if (networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) { // lan
						FunSDK.SetFunIntAttr(7, 2);
					} else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) { // 连接的是蜂窝数据
						FunSDK.SetFunIntAttr(7, 2);
					}

				}
			}

		}
	}
}
