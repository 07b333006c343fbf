/*
 * A SurfaceView that turns one-finger drags and pinch gestures into pan, tilt and zoom commands
 * for the current device through FunSDK.DevPTZControl. A caller must feed onTouchDown, onTouchMove
 * and onTouchUp in that order. Down stores the start point. Move picks a direction code once the
 * finger has travelled 50px and sends a start command only on the first such move. Up posts the
 * matching stop command after a delay. userId is registered in surfaceCreated and the view size is
 * read in surfaceChanged; both feed the command and measurement code. Pinch steps send zoom codes
 * 8 or 9, chosen by a vote over recent scale factors kept in scaleQueue, which must be assigned
 * before scaling starts.
 */
package com.mobile.myeye.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;

import app.device2.DeviceManager;

import java.util.Queue;

public class MyDirection extends SurfaceView implements SurfaceHolder.Callback,IFunSDKResult,ScaleGestureDetector.OnScaleGestureListener {
	/**
	 * Current direction code while a drag command is active, and -1 once onTouchUp has run.
	 */
	public int direction = -1;
	/**
	 * 1 after a move passes the 50px threshold, 0 after onTouchUp.
	 */
	public int moving = 0;
	public Context context;
	public int userId;
	public int ptzDirection;
	public int videoScale = 1;
	public float startX;
	public float startY;
	public long lastTime;
	/**
	 * True from the first start command until onTouchUp queues the stop. It blocks repeat start
	 * commands during one drag.
	 */
	public boolean ptzActive;
	public boolean ptzDisabled;
	public Queue<Float> scaleQueue;
	public float dragThreshold = 0.5f;
	public int viewHeight;
	public int viewWidth;

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		return 0;
	}
	public MyDirection(Context context) { 
		super(context);
		this.context = context;
	}
	
	public MyDirection(Context context, AttributeSet attrs) { 
		super(context, attrs);
		this.context = context;

	}
	
	public void setDisablePTZ(boolean disablePTZ){
		this.ptzDisabled = disablePTZ;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Every branch defers to the default handling; disabled PTZ and multi-touch events only
		// skip the log line.
		if(ptzDisabled){
			return super.onTouchEvent(ev);
		}
		if(ev.getPointerCount() >=2){
			return super.onTouchEvent(ev);
		}
		Log.i("MyDirection", "Mydirection---->"+ev.getPointerCount()+"event-->"+ev.getAction());
		return super.onTouchEvent(ev);
	}
	
	public void setDirection(int direction)
	{
		this.direction = direction;
	}
	
	public void onTouchDown(boolean isLand,float x,float y) {
		this.startX = x;
		this.startY = y;
		this.lastTime = System.currentTimeMillis();
	}
	
	/**
	 * Steep moves (dy/dx > 1.5) pick code 0 or 1 and shallower ones pick 2 or 3; the quadrant of
	 * travel plus the format or mirror flag decides which code of each pair. Example: a move from
	 * (100,100) to (130,200) gives dx 30, dy 100 and a ratio of 3.33, down-right, so the code is 0
	 * if format is set and 1 otherwise.
	 */
	public void onTouchMove(boolean isLand,float x,float y,boolean flip,boolean mirror,boolean format) {
		float dx = Math.abs(x - this.startX);
		float dy = Math.abs(y - this.startY);
		// Float division: dx 0 gives Infinity, which counts as steep. 0/0 gives NaN, but that case
		// never passes the 50px check.
		float ratio = dy / dx;
		// The finger must travel at least 50px along either axis before any direction is chosen.
		if (((dy >= 50.0f) || (dx >= 50.0f))) {
			// A move exactly along an axis matches none of the four quadrants, so ptzDirection
			// keeps its previous value.
			if (y > this.startY && x > this.startX) 
			{
				if ( ratio > 1.5f) 
				{
					// A steep move returns without a command when the device reports 1 for
					// SupportPTZDirectionHorizontalControl. Shallow moves do the same for the
					// vertical key.
					if(FunSDK.GetDevAbility(DeviceManager.getInstance().currentDevId, "OtherFunction/SupportPTZDirectionHorizontalControl")==1){return;}
					if(format){
						this.ptzDirection = 0;
					}else{
						this.ptzDirection = 1;
					}
				}
				else
				{
					if(FunSDK.GetDevAbility(DeviceManager.getInstance().currentDevId, "OtherFunction/SupportPTZDirectionVerticalControl")==1){return;}
					if(mirror){
						this.ptzDirection = 2;
					}else{
						this.ptzDirection = 3;
					}
				}
			}
			else if (y > this.startY && x < this.startX)
			{
				if (ratio > 1.5f) {
					if(FunSDK.GetDevAbility(DeviceManager.getInstance().currentDevId, "OtherFunction/SupportPTZDirectionHorizontalControl")==1){return;}
					if(format){
						this.ptzDirection = 0;
					}else{
						this.ptzDirection = 1;
					}
				}
				else
				{
					if(FunSDK.GetDevAbility(DeviceManager.getInstance().currentDevId, "OtherFunction/SupportPTZDirectionVerticalControl")==1){return;}
					if(mirror){
						this.ptzDirection = 3;
					}else{
						this.ptzDirection = 2;
					}
				}
			}
			else if (y < this.startY && x < this.startX)
			{
				if (ratio > 1.5f) {
					if(FunSDK.GetDevAbility(DeviceManager.getInstance().currentDevId, "OtherFunction/SupportPTZDirectionHorizontalControl")==1){return;}
					if(format){
						this.ptzDirection = 1;
					}else{
						this.ptzDirection = 0;
					}
				}
				else
				{
					if(FunSDK.GetDevAbility(DeviceManager.getInstance().currentDevId, "OtherFunction/SupportPTZDirectionVerticalControl")==1){return;}
					if(mirror){
						this.ptzDirection = 3;
					}else{
						this.ptzDirection = 2;
					}
				}
			}
			else if (y < this.startY && x > this.startX)
			{
					if (ratio > 1.5f) {
						if(FunSDK.GetDevAbility(DeviceManager.getInstance().currentDevId, "OtherFunction/SupportPTZDirectionHorizontalControl")==1){return;}
						if(format){
							this.ptzDirection = 1;
						}else{
							this.ptzDirection = 0;
						}
					}
					else
					{
						if(FunSDK.GetDevAbility(DeviceManager.getInstance().currentDevId, "OtherFunction/SupportPTZDirectionVerticalControl")==1){return;}
						if(mirror){
							this.ptzDirection = 2;
						}else{
							this.ptzDirection = 3;
						}
					}
				}
				System.out.println("mPTZDirection:" + this.ptzDirection);
				this.moving = 1;
				// Only the first qualifying move of a landscape drag sends a start command (fifth
				// argument 0); later moves only update ptzDirection.
				if (isLand && !ptzActive) {
					setDirection(ptzDirection);
					FunSDK.DevPTZControl(userId, DeviceManager.getInstance().currentDevId, 0, this.ptzDirection, 0, 4, 0);
					ptzActive = true;
				}
		}
	}
	public void onTouchUp(boolean isLand,float x,float y) {
		// These fractions of the view size are only logged. Before surfaceChanged the sizes are 0,
		// and float division then yields Infinity or NaN rather than throwing.
		float updx = Math.abs(x - startX)/viewWidth;
		float updy = Math.abs(y - startY)/viewHeight;
		Log.d("QQ", "QQupdx="+updx+" dy="+updy+"ratio="+(updy/updx));
		if(isLand && ptzActive){
			// Codes 0 and 1 wait 600 ms before stopping, all other codes 900 ms.
			int milis = ptzDirection == 0 || ptzDirection == 1 ? 600 : 900;
			// stop the PTZ movement after a short delay
			final int stopDirection = ptzDirection;
			// new Handler() binds to the calling thread's Looper, so this must run on a thread
			// that has one, such as the UI thread.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// The direction is captured when the stop is posted.
					FunSDK.DevPTZControl(userId, DeviceManager.getInstance().currentDevId, 0, stopDirection, 1, 4, 0);
				}
			}, milis);
			
			// Cleared at once rather than when the stop is sent, so a new drag can start a command
			// before the delayed stop runs.
			setDirection(-1);
			ptzActive = false;
		}
		this.moving = 0;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		Log.d("QQ", "EEEEEQ");
		// While the queue holds at most five values, each factor is queued and decides the zoom
		// directly: 1 or more gives code 9, less than 1 gives code 8. After that, setScaleQueue
		// votes over the queue. Every scale event sends a command.
		if(scaleQueue.size() <= 5){
			scaleQueue.offer(detector.getScaleFactor());
			if(detector.getScaleFactor() >= 1){
				ptzDirection = 9;
			}else{
				ptzDirection = 8;
			}
			FunSDK.DevPTZControl(userId, DeviceManager.getInstance().currentDevId, 0, ptzDirection, 0, 80, 0);
			ptzActive = true;
			Log.e("View", "onScale");
		}else{
			setScaleQueue(detector.getScaleFactor());
		}
		return true;
	}
	
	private void setScaleQueue(float currVal){
		// When the queue refuses the new value, the oldest one is dropped to make room.
		if(!scaleQueue.offer(currVal)) {
			scaleQueue.poll();
			scaleQueue.offer(currVal);
		}
		
		int smaller = 0;
		int bigger = 0;
		for (Float f : scaleQueue) {
			if(f >= 1){
				bigger ++;
			}else{
				smaller ++;
			}
		}
		
		// Majority vote: with 7 values, 5 of them at least 1, bigger is 5, which is more than 3,
		// so the code is 9. A tie such as 4 against 4 changes neither code and resends the
		// previous ptzDirection.
		if(bigger > (scaleQueue.size() / 2)){
			ptzDirection = 9;
		}else if (smaller > (scaleQueue.size() / 2)) {
			ptzDirection = 8;
		}
		
		FunSDK.DevPTZControl(userId, DeviceManager.getInstance().currentDevId, 0, ptzDirection, 0, 80, 0);
		ptzActive = true;
		Log.e("View", "setScaleQueue");
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		
	}
	
	public void setVideoScale(int scale){
		this.videoScale = scale;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
			// The returned id is the first argument of every DevPTZControl call in this class.
			userId = FunSDK.RegUser(this);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Cached for the drag fractions computed in onTouchUp.
		viewHeight = getHeight();
		viewWidth = getWidth();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
	}

}
