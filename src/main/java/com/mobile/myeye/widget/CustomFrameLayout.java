/*
 * A FrameLayout whose own touch handling can be replaced by an injected GestureDetector. Once
 * setDetector supplies one, onTouchEvent returns the detector's verdict instead of the
 * framework's; the dispatch and intercept overrides only defer to FrameLayout.
 */
package com.mobile.myeye.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class CustomFrameLayout extends FrameLayout {

	public GestureDetector gestureDetector;

	public CustomFrameLayout(Context context) {
		this(context, null);
	}

	public CustomFrameLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		System.out.println("abc--------CustomLinearLayout    CustomLinearLayout");
	}

	public CustomFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setDetector(GestureDetector d) {
		gestureDetector = d;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return super.onInterceptTouchEvent(event);
	}

	@Override
	@TargetApi(19)
	public boolean onTouchEvent(MotionEvent motionEvent) {
		// This runs only for events no child consumed. Returning false on a down event means the
		// rest of that gesture is not delivered here.
		if (gestureDetector != null) {
			return gestureDetector.onTouchEvent(motionEvent);
		}
		return super.onTouchEvent(motionEvent);
	}
}
