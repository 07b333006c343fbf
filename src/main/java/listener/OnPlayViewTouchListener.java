package listener;

import android.view.MotionEvent;
import android.view.View;

/**
 * Hears the zoom and drag gestures of a video view: each pinch step, the switch between full
 * view and zoomed, and drags of the zoomed picture.
 */
public interface OnPlayViewTouchListener {
	void onPinch(float factor, float deltaFactor);

	void onStateChanged(boolean isFull, boolean isDoubleTap);

	/** scrollRatio: part of the way to the picture's edge moved (1 = at the edge). */
	void onDragMove(float scrollRatio, View view, MotionEvent moveEvent);

	void onDragRelease(float distanceX, float scrollRatio, View view, MotionEvent upEvent);
}
