/*
 * Shows a 200×200 floating view over other windows for the life of the service and lets the user
 * drag it. onCreate inflates the layout and adds it through WindowManager using the application's
 * shared LayoutParams. The touch listener records where inside the view the finger landed on down;
 * move and up then place the window so that point stays under the finger. onDestroy removes the
 * view.
 */
package com.mobile.myeye.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.mobile.myeye.MyEyeApplication;
import com.taba.cctvpro.R;

public class PIPService extends Service {
	/**
	 * These are the finger's position inside the view, taken on down and subtracted so the view
	 * does not jump to the finger.
	 */
	public float touchOffsetX;
	public float touchOffsetY;
	public float rawX;
	public float rawY;

	/**
	 * Set to 0 on down, 2 on move and 1 on up; it is only written here.
	 */
	public int touchState;
	public float downRawX;
	public float downRawY;
	public View floatView;

	public WindowManager windowManager = null;
	public WindowManager.LayoutParams layoutParams = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		floatView = LayoutInflater.from(this).inflate(R.layout.pipview, null);
		setupFloatView();
	}


	public final void setupFloatView() {
		windowManager = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
		// The params object comes from the application, so the changes below are made on that
		// shared object.
		layoutParams = ((MyEyeApplication) getApplication()).getWindowParams();
		layoutParams.type = 2002;
		// Not focusable, so key input still reaches the windows behind.
		layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP; // 将悬浮窗的初始位置设置成一样
		// With LEFT|TOP gravity, x and y are measured from the top-left corner, so the view starts
		// there.
		layoutParams.x = 0;
		layoutParams.y = 0;
		layoutParams.width = 200;
		layoutParams.height = 200;
		layoutParams.format = PixelFormat.RGBA_8888;
		windowManager.addView(floatView, layoutParams);
		floatView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				rawX = event.getRawX();
				rawY = event.getRawY() - 25;
				Log.i("currP", "currX" + rawX + "====currY" + rawY);

				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						touchState = 0;
						downRawX = rawX;
						downRawY = rawY;
						touchOffsetX = event.getX();
						touchOffsetY = event.getY();
						Log.i("startP", "startX" + touchOffsetX + "====startY" + touchOffsetY);
						break;

					case MotionEvent.ACTION_MOVE:
						touchState = 2;
						updateWindowPosition();
						break;

					case MotionEvent.ACTION_UP:
						touchState = 1;
						updateWindowPosition();
						// Cleared after up; the next down records new offsets.
						touchOffsetY = touchOffsetX = 0;
						break;
				}
				// Consuming every event keeps the move and up events coming to this listener.
				return true;
			}
		});
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// The view is removed first so the window does not stay on screen after the service ends.
		windowManager.removeView(floatView);
		super.onDestroy();
	}

	public final void updateWindowPosition() {
		// Example: down at view-local (40,30), then the finger at raw (300,525) gives rawY 500, so
		// the window moves to x=260, y=470.
		layoutParams.x = (int) (rawX - touchOffsetX);
		layoutParams.y = (int) (rawY - touchOffsetY);
		windowManager.updateViewLayout(floatView, layoutParams);
	}
}
