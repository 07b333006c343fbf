package callback;

import android.view.MotionEvent;
import android.view.View;

import listener.OnPlayViewTouchListener;

/**
 * Zoom listener of one player window in the split view: it only keeps the window's zoom state
 * (factor and whether it shows the full picture) and leaves the layout alone.
 */
public class WndOptions implements OnPlayViewTouchListener {
	public float zoomFactor = 1f;
	public boolean full = true;

	@Override
	public void onPinch(float factor, float deltaFactor) {
		zoomFactor = factor;
	}

	@Override
	public void onStateChanged(boolean isFull, boolean isDoubleTap) {
		full = isFull;
		if (isFull) {
			zoomFactor = 1f;
		}
	}

	@Override
	public void onDragMove(float scrollRatio, View view, MotionEvent moveEvent) {
	}

	@Override
	public void onDragRelease(float distanceX, float scrollRatio, View view, MotionEvent upEvent) {
	}

	public float getZoomFactor() {
		return zoomFactor;
	}

	public boolean isFull() {
		return full;
	}
}
