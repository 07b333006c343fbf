/*
 * On a system locale change, reapplies the language mode saved under is_language_auto, relaunches
 * the app's launch activity on a cleared task, and then shuts down the FunSDK network layer.
 */
package com.mobile.myeye.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lib.FunSDK;

import app.util.AppUtils;
import app.util.PreferenceStore;

public class LanguageBroadcastReceiver extends BroadcastReceiver {

	public Context appContext = null;

	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {
			int language = PreferenceStore.getInstance(context).getInt("is_language_auto", 0);
			AppUtils.setLanguage(context, language, false);
			
			// 重启
			Intent reStartIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			// Clearing the task removes every running activity, so only the relaunched one remains
			// under the new language.
			reStartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			context.startActivity(reStartIntent);

			FunSDK.MyUnInitNetSDK(); //退出
		}
	}

}
