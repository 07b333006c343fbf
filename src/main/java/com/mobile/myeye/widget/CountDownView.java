/*
 * A Button that counts down whole seconds on a one-thread scheduled executor, reports start, each
 * tick and finish to a CountDownListener, and holds a screen wake lock while running. start first
 * stops any running count, then creates a fresh task and scheduler. The task decrements
 * remainingSeconds each second and calls stop at zero or when no listener is set. Every state
 * change happens under the lock array, which is shared by UI-side calls and the executor thread.
 * Tick and finish callbacks from the task therefore arrive on that executor thread.
 */
package com.mobile.myeye.widget;

import android.content.Context;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.widget.Button;

import listener.CountDownListener;
import ui.dialog.LoadingDialog;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class CountDownView extends Button {

	/**
	 * Monitor guarding every field below; start, stop and the tick task all synchronize on it.
	 */
	public byte[] lock = new byte[1];

	public CountDownListener listener;

	/** 剩余秒数 */
	public int remainingSeconds;

	/** 是否停止定时 */
	public boolean stopped;

	/** 延时调度定时线程池 */
	public ScheduledExecutorService scheduler;

	/** 调度线程 */
	public CountDownTask tickTask;

	/** 是否要屏幕常亮 */
	public PowerManager.WakeLock wakeLock = null;

	public CountDownView(Context context) {
		super(context);
	}

	public CountDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CountDownView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 启动倒计时(单位：秒)<br/>
	 * 
	 */
	public boolean start(int secondCounts) {
		// Restarting while a count runs fires onCountDownFinished for the old count before
		// onCountDownStart for the new one.
		stop();
		synchronized (lock) {
			stopped = false;
			remainingSeconds = secondCounts;
			tickTask = new CountDownTask();
			scheduler = Executors.newScheduledThreadPool(1);
			// The first tick comes one second after start. With start(3), the task ticks 2, then
			// 1, and at the third second reaches 0 and stops. start(0) finishes after one second.
			scheduler.scheduleAtFixedRate(tickTask, 1000, 1000,
					TimeUnit.MILLISECONDS);

			if(wakeLock == null){
				// The wake lock is taken only when LoadingDialog has a context; otherwise the
				// count runs without one.
				if(LoadingDialog.getContext() != null){
					PowerManager powerManager = (PowerManager) LoadingDialog.getContext().getSystemService(Context.POWER_SERVICE);
					wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK|PowerManager.ON_AFTER_RELEASE
							,"MyActivity");
					wakeLock.acquire();
				}
			}
			if (listener != null) {
				listener.onCountDownStart();
			}
			return true;
		}		
	}

	/**
	 * 停止定时操作<br/>
	 * 
	 */
	public boolean stop() {
		synchronized (lock) {
			// When no task is running, stop sends no finish callback but still releases any held
			// wake lock.
			if (tickTask != null && scheduler != null) {
				scheduler.shutdown();
				scheduler = null;
				tickTask = null;
				stopped = true;
				if (listener != null) {
					listener.onCountDownFinished();
				}
			}
			
			// The lock is released whenever it is held.
			if(wakeLock != null){
				wakeLock.release();
				wakeLock = null;
			}
			return true;
		}	
	}

	public void setXMCountDownListener(CountDownListener l) {
		this.listener = l;
	}

	/**
	 * 调度线程
	 * 
	 */
	public class CountDownTask implements Runnable {

		@Override
		public void run() {
			synchronized (lock) {
				// Replacing tickTask on restart makes a task that was already queued return here
				// without touching the new count.
				if (tickTask != this) {
					return;
				}
				remainingSeconds--;
				
				if(remainingSeconds <= 0) {
					// Calling stop from inside the task works because Java monitors are reentrant;
					// shutdown lets this run finish and cancels later runs.
					stop();
					return;
				}
				
				if (listener != null) {
					listener.onCountDownTick(remainingSeconds);
				} else {
					stop();
				}	
			}
		}
	}
}
