/*
 * TextView that shows a device clock advancing on its own. setDevSysTime seeds the time in
 * milliseconds, and startTimer runs a single-thread scheduler that adds 1000 ms each second and
 * posts the formatted value to the UI thread. stopTimer, or detaching from the window, shuts the
 * scheduler down. The lock guards devSysTime, the scheduler and the task.
 */
package com.mobile.myeye.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class TimeTextView extends TextView {
	public TimeTextView(Context context) {
		super(context);
	}
	
	public TimeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public TimeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ScheduledExecutorService scheduler;
	public byte[] lock = new byte[1];
	
	public void startTimer() {
		// Restarting shuts down any running scheduler first, so two timers never add to the same
		// clock. The first tick comes one second after the call.
		synchronized (lock) {
			if (null != updateTask) {			
				if (null != scheduler) {
					scheduler.shutdown();
					scheduler = null;
					updateTask = null;
				}
			}
			
			updateTask = new TimeUpdater();
			scheduler = Executors.newScheduledThreadPool(1);
			scheduler.scheduleAtFixedRate(updateTask, 1000, 1000, TimeUnit.MILLISECONDS);
		}		
	}
	
	public void stopTimer() {
		synchronized (lock) {
			if (null != updateTask) {			
				if (null != scheduler) {
					scheduler.shutdown();
					scheduler = null;
					updateTask = null;
				}
			}
		}
	}
	
	public TimeUpdater updateTask;
	
	public long devSysTime; // 设备时间
	public long getDevSysTime() {
		return devSysTime;
	}
	
	public class TimeUpdater implements Runnable {
		@Override
		public void run() {			
			synchronized (lock) {
				// 更新时间
				devSysTime += 1000;
								
				// setText has to run on the UI thread. The value is taken here under the lock,
				// so the posted code shows the time of this tick.
				final long shownTime = devSysTime;
				post(new Runnable() {									
					@Override
					public void run() {
						// 显示内容
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						setText(sdf.format(new Date(shownTime)));
					}
				});	
			}
		}
	}

	@Override
	public void onDetachedFromWindow() {
		// Stops the background ticks so they no longer post text to this detached view.
		stopTimer();
		super.onDetachedFromWindow();
	}
	
	public void setDevSysTime(long time){
		synchronized (lock) {
			this.devSysTime = time;
		}
	}
}
