/*
 * Queues device recordings and downloads them one at a time through FunSDK, reporting each step in
 * notification 233 and in broadcasts on com.mobile.myeye.file_download.xmeye. Requests arrive
 * through onStartCommand or a bound LocalBinder; addDownload filters duplicates and already saved
 * files, gives the item a temp_ file name and adds it to both downloadList and pendingQueue, and
 * startNextDownload starts the queue head when idle. OnFunSDKResult handles start, progress, end
 * and failure for the running handle, and end or failure remove the item and call
 * resetAndStartNext. The number of listed items is stored under Downloading in the test
 * preferences.
 */
package com.mobile.myeye.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.H264_DVR_FINDINFO;
import com.mobile.myeye.entity.DownloadInfo;
import com.mobile.myeye.setting.DownLoadActivity;
import com.taba.cctvpro.R;

import app.util.AppUtils;

import app.device2.DeviceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingDeque;

import config.ByteConverter;

/**
 * 
 * 下载Service
 */
public class DownLoadService extends Service implements IFunSDKResult {

	public int userId;
	/**
	 * Holds waiting items and the running one; pendingQueue holds only the waiting ones.
	 */
	public List<DownloadInfo<?>> downloadList = new ArrayList<>();
	public Queue<DownloadInfo<?>> pendingQueue;

	/**
	 * Set by startNextDownload and cleared by resetAndStartNext, stopDownload and onDestroy; while
	 * true no new download starts.
	 */
	public boolean downloading = false;
	/**
	 * Set to 0 before a stop so late callbacks from the stopped download no longer match the
	 * sender check.
	 */
	public int downloadHandle;
	public DownloadInfo<?> currentDownload;
	public NotificationManager notificationManager;
	public Notification.Builder notificationBuilder;
	/**
	 * Read once by updateNotification to show a final title, then reset to 0 there.
	 */
	public int resultState = 0; // 1:成功， -1:失败
	public long reportTime;
	public long lastReportTime;

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		// Only messages whose sender is the running download's handle are handled.
		if (downloadHandle == msgContent.sender) {
			// 判断是否在进行下载任务
			if (currentDownload == null) {
				return 0;
			}

			// Throttles progress: a 5118 message less than 800 ms after the last handled message
			// is dropped unless it reports 100 percent or more, and the time is not advanced. With
			// arg1 1000 and arg2 500 inside the window, 50 percent is dropped; arg2 1000 gives 100
			// and passes. Other message types are always handled.
			if (lastReportTime == 0) {
				lastReportTime = System.currentTimeMillis();
			} else {
				reportTime = System.currentTimeMillis();
				if (reportTime - lastReportTime < 800) {

					// 当前回调时间与上次回调时间差小于800毫秒;直接返回不进行处理
					if (msg.what == 5118
							&& ((msg.arg2 * 100.0) / msg.arg1) < 100) {
						return 0;
					}
				}
				lastReportTime = reportTime;
			}

			Intent intent = new Intent();
			intent.setAction("com.mobile.myeye.file_download.xmeye");
			SharedPreferences preferences = getSharedPreferences("test", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();

			String sign = currentDownload.GetStrSign();
			intent.putExtra("string_sign", sign);
			// 下载类型, 0: 按文件, -1: 按时间
			intent.putExtra("download_type", (currentDownload.getObj() instanceof H264_DVR_FINDINFO ? -1 : 0));
			intent.putExtra("DownLoadInfo", currentDownload);
			// A negative arg1 is failure whatever the message type: status 0 is broadcast here,
			// the item is removed and the next one starts.
			if (msg.arg1 < 0) {
				// 下载失败
				resultState = -1;
				notificationBuilder.setContentTitle(FunSDK.TS("Download_Failed"));
				notificationManager.notify(233, notificationBuilder.build());
				intent.putExtra("download_status", 0);
				sendBroadcast(intent);
				removeDownload(sign);
				editor.putInt("Downloading", downloadList.size());
				editor.commit();
				resetAndStartNext();
				return 0;
			}

			switch (msg.what) {

				case 5116:
					// start
					notificationBuilder.setContentTitle(FunSDK.TS("Start_Download"))
							.setProgress(100, 0, true);
					notificationManager.notify(233, notificationBuilder.build());
					intent.putExtra("download_status", 1);
					editor.putInt("Downloading", downloadList.size());
					editor.commit();
					break;
				case 5118:
					// position
					double pos = (msg.arg2 * 100.0) / msg.arg1;
					String name = currentDownload.getObj().getClass().getName();
					updateNotification((int) (pos)); // 更新进度
					// Any object that is not a time-range item is cast to H264_DVR_FILE_DATA.
					if ("com.lib.sdk.struct.H264_DVR_FINDINFO".equals(name)) {
						intent.putExtra("download_file",
								((H264_DVR_FINDINFO) currentDownload.getObj()).st_2_startTime
										.toString());
					} else {
						intent.putExtra("download_file",
								((H264_DVR_FILE_DATA) currentDownload.getObj()).st_3_beginTime
										.toString());
					}
					
					intent.putExtra("download_status", 2);
					intent.putExtra("download_position", pos);

					break;
				case 5117:
					// end
					resultState = 1;
					notificationBuilder.setContentTitle(FunSDK.TS("Download_Complete")).setProgress(100, 100, false);
					notificationManager.notify(233, notificationBuilder.build());
					intent.putExtra("download_status", 3);
					intent.putExtra("download_name", currentDownload.getFileName());
					// The data was written under the "temp_n-" name and is renamed to the "n-"
					// name, which is the one addDownload checks for an existing file. File items
					// take the serial from the text before the first "_" of the sign. Time items
					// use the item's own serial.
					String filename = currentDownload.getFileName();
					File file = new File(filename);
					if (currentDownload.getObj() instanceof H264_DVR_FILE_DATA) {
						filename = AppUtils.buildVideoFileName("n-"
								+ sign.split("_")[0], (H264_DVR_FILE_DATA) currentDownload.getObj());
					} else if (currentDownload.getObj() instanceof H264_DVR_FINDINFO) {
						filename = AppUtils.buildFindFileName("n-"
								+ currentDownload.getSn(), (H264_DVR_FINDINFO) currentDownload.getObj());
					}
					file.renameTo(new File(filename));
					// resetAndStartNext may start the next item before the broadcast below is
					// sent, but the intent already carries the finished item.
					removeDownload(sign);
					editor.putInt("Downloading", downloadList.size());
					editor.commit();
					resetAndStartNext();

					break;
				default:

					break;
			}

			// Status codes on this action: 0 failed, 1 started, 2 progress, 3 done, and 4 stopped
			// from stopDownload.
			sendBroadcast(intent);
		}

		return 0;
	}

	/**
	 * The sign check applies to every item. File items also skip if the final n- file already
	 * exists or the item equals the running or a waiting one. Time items skip only if their final
	 * file exists. Every call ends by trying to start a download and refreshing the notification.
	 */
	public final void addDownload(DownloadInfo<?> downloadInfo) {
		if (findDownload(downloadInfo.GetStrSign()) != null) {
			// 下载队列中不添加相同的下载项
			return;
		}

		Object fileObj = downloadInfo.getObj();
		if (fileObj instanceof H264_DVR_FILE_DATA) {

			// 已经存在文件不进行下载
			if (AppUtils.getFileSize(
					AppUtils.buildVideoFileName("n-"
							+ downloadInfo.getSn(), (H264_DVR_FILE_DATA) fileObj)) > 0) {
				return;
			}

			// 如果当前任务或者等待任务中已经有了这个文件 将不进行添加到队列
			if (downloadInfo.equals(currentDownload)
					|| pendingQueue.contains(downloadInfo)) {
				return;
			}
			// Downloads write to the temp_n- name; the end handler renames it to the n- name
			// checked above.
			downloadInfo.setFileName(AppUtils.buildVideoFileName("temp_n-"
					+ downloadInfo.getSn(), (H264_DVR_FILE_DATA) fileObj));

			// 添加到集合
			downloadList.add(downloadInfo);
			// 添加到队列
			pendingQueue.offer(downloadInfo);

		} else if (fileObj instanceof H264_DVR_FINDINFO) {
			// 存在的文件不进行下载
			if (AppUtils.getFileSize(
					AppUtils.buildFindFileName("n-"
							+ downloadInfo.getSn(), (H264_DVR_FINDINFO) fileObj)) > 0) {
				return;
			}
			downloadInfo.setFileName(AppUtils.buildFindFileName("temp_n-"
					+ downloadInfo.getSn(), (H264_DVR_FINDINFO) fileObj));

			// 添加到集合
			downloadList.add(downloadInfo);
			// 添加到队列
			pendingQueue.offer(downloadInfo);

		}
		startNextDownload();
		// 更新Notification
		updateNotification(0);
	}

	/**
	 * Linear search by sign that returns the first match, or null when none; strSign must not be
	 * null.
	 */
	public final DownloadInfo<?> findDownload(String strSign) {
		for (int i = 0; i < downloadList.size(); i++) {
			DownloadInfo<?> item = downloadList.get(i);
			if (strSign.equals(item.GetStrSign())) {
				return item;
			}
		}
		return null;
	}

	/**
	 * If the sign is the running item's and a handle exists, the SDK download is stopped, status 4
	 * is broadcast and the next item starts after a delay. Otherwise the item is only taken out of
	 * the queue and list.
	 */
	public final void stopDownload(DownloadInfo<?> downloadInfo, String strSign) {
		if (downloadInfo == null) {
			return;
		}
		SharedPreferences preferences = getSharedPreferences("test", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		if ((currentDownload != null && downloadHandle > 0 && strSign.equals(currentDownload
				.GetStrSign()))) {
			// 停止当前下载的文件

			int download = downloadHandle;
			downloadHandle = 0;
			FunSDK.DevStopDownLoad(download);
			// 设置下载状态
			downloading = false;
			// 广播下载信息
			Intent intent = new Intent();
			intent.setAction("com.mobile.myeye.file_download.xmeye");
			// 查找/录像下载类型, 0: 按文件, -1: 按时间
			int downloadType = downloadInfo.getObj() instanceof H264_DVR_FINDINFO ? -1
					: 0;
			intent.putExtra("download_status", 4);
			intent.putExtra("string_sign", strSign);
			DownloadInfo<?> deleteDownLoadInfo = findDownload(strSign);
			if (deleteDownLoadInfo != null) {
				downloadList.remove(deleteDownLoadInfo);
			}

			// Gives -1 only when the running item is time-range and the passed item is a file;
			// otherwise the passed item's own type decides.
			intent.putExtra("download_type",
					(!(currentDownload.getObj() instanceof H264_DVR_FINDINFO) || !(downloadInfo
							.getObj() instanceof H264_DVR_FILE_DATA)) ? downloadType : -1);

			// 更新保活下载数量
			editor.putInt("Downloading", downloadList.size());
			editor.commit();

			sendBroadcast(intent);
			currentDownload = null;

			// 异步任务用来等待底层下载中断完成
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					// 保证之前的任务已经完成
					SystemClock.sleep(1000);

					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					startNextDownload();
					// 更新Notification
					updateNotification(0);
				}

			}.execute();

		} else {
			DownloadInfo<?> deleteDownLoadInfo = findDownload(strSign);
			if (deleteDownLoadInfo != null) {
				// Queue removal uses equals on the item found by sign.
				pendingQueue.remove(deleteDownLoadInfo);
				if (downloadList.contains(deleteDownLoadInfo)) {
					downloadList.remove(deleteDownLoadInfo);
				}
			}
			// 更新图标
			updateNotification(0);
			editor.putInt("Downloading", downloadList.size());
			editor.commit();
		}

	}

	public void cancelNotification() {
		notificationManager.cancel(233);
	}

	public List<DownloadInfo<?>> getDownloadList() {
		return downloadList;
	}

	/**
	 * 删除下载列表中的数据
	 */
	public void removeDownload(String strSign) {

		// Matches by serial, underscore and the object's toString rather than by GetStrSign.
		for (int i = 0; i < downloadList.size(); i++) {
			DownloadInfo<?> item = downloadList.get(i);
			String str = item.getSn() + "_" + item.getObj().toString();
			if (strSign.equals(str)) {
				downloadList.remove(item);
			}
		}

	}

	public final void startNextDownload() {
		// Nothing starts while a download is running. An empty queue leaves currentDownload and
		// downloading as the caller set them.
		if (downloading || pendingQueue.size() <= 0) {
			return;
		}

		// The flag is set before starting so reentrant calls return at the guard.
		downloading = true;
		DownloadInfo<?> item = pendingQueue.poll();
		currentDownload = item;
		Object fileObj = item.getObj();
		if (fileObj instanceof H264_DVR_FILE_DATA) {

			downloadHandle = FunSDK.DevDowonLoadByFile(userId, item
					.getSn(), ByteConverter.toNativeStruct(fileObj), item.getFileName(), 0);
		} else if (fileObj instanceof H264_DVR_FINDINFO) {
			downloadHandle = FunSDK.DevDowonLoadByTime(userId, item.getSn(),
					ByteConverter.toNativeStruct(fileObj), item
							.getFileName(), -1);
		}

		SharedPreferences preferences = getSharedPreferences("test", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("Download", 5);
		editor.commit();
	}

	/**
	 * State is cleared first so the guard in startNextDownload lets the next item start.
	 */
	public final void resetAndStartNext() {
		// 清除当前下载任务
		currentDownload = null;
		// 设置为空闲状态
		downloading = false;
		// 下一任务
		startNextDownload();
		// 更新Notification
		updateNotification(0);
	}

	public final void updateNotification(int progress) {
		// A final result shows once with no bar. While busy, the title counts the running item
		// plus waiting ones, so one running and two queued gives 3.
		if (resultState == 1) {
			notificationBuilder.setContentTitle(FunSDK.TS("Download_Complete")).setProgress(0, 0, false);
			resultState = 0;
		} else if (resultState == -1) {
			notificationBuilder.setContentTitle(FunSDK.TS("Download_Failed")).setProgress(0, 0, false);
			resultState = 0;
		} else if (downloading || pendingQueue.size() > 0) {
			notificationBuilder.setContentTitle(String.format(FunSDK.TS("Downloading"), String.valueOf(pendingQueue.size() + 1)))
					.setProgress(100, progress, false);
		} else {
			notificationBuilder.setContentTitle(FunSDK.TS("Stop_Download")).setProgress(0, 0, false);
		}

		// The channel is recreated on every update; tapping opens DownLoadActivity.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationBuilder.setChannelId("1002");
			String name = FunSDK.TS("Download");
			int importance = NotificationManager.IMPORTANCE_LOW;
			NotificationChannel mChannel = new NotificationChannel("1002", name, importance);

			notificationManager.createNotificationChannel(mChannel);
		}
		notificationBuilder.setAutoCancel(true);
		notificationBuilder.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this,
				DownLoadActivity.class), PendingIntent.FLAG_IMMUTABLE));
		notificationManager.notify(233, notificationBuilder.build());
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new LocalBinder();
	}

	/**
	 * Gives bound clients the service itself, so getDownloadList hands them the service's own list
	 * object.
	 */
	public final class LocalBinder extends Binder {

		public DownLoadService getService() {
			return DownLoadService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Unbounded queue; offer never rejects an item.
		pendingQueue = new LinkedBlockingDeque<DownloadInfo<?>>();
		// This id is the user passed to the download calls and released in onDestroy.
		userId = FunSDK.RegUser(this);
		this.notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		this.notificationBuilder = new Notification.Builder(this)
				.setSmallIcon(R.drawable.icon)
				.setAutoCancel(true);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// download_key overrides the item's own sign, and download_stop true turns the request
		// into a stop.
		if (intent != null && intent.hasExtra("download_info")) {

			DownloadInfo<?> item = (DownloadInfo<?>) intent
					.getSerializableExtra("download_info");
			String strSign = intent.getStringExtra("download_key");
			if (strSign == null) {
				strSign = item.GetStrSign();
			}
			if (intent.getBooleanExtra("download_stop", false)) {
				stopDownload(item, strSign);
			} else {
				addDownload(item);
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		cancelNotification();
		// Stops a download still running when the service goes away.
		if (downloadHandle > 0) {
			int download = downloadHandle;
			downloadHandle = 0;
			FunSDK.DevStopDownLoad(download);
		}
		downloading = false;
		FunSDK.UnRegUser(userId);
	}

}
