package com.mobile.myeye.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root layout that tells when the soft keyboard opens or closes, judged by its own height: it
 * counts as open while the layout is more than a quarter lower than its tallest size.
 */
public class InputMethodRelativeLayout extends RelativeLayout {
	public int maxHeight = 0;
	public boolean keyboardShown = false;
	public OnSizeChangedListener sizeChangedListener;

	public InputMethodRelativeLayout(Context context) {
		this(context, null);
	}

	public InputMethodRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSizeChangedListenner(OnSizeChangedListener listener) {
		sizeChangedListener = listener;
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		maxHeight = Math.max(maxHeight, h);
		boolean shown = h < maxHeight * 3 / 4;
		if (shown != keyboardShown) {
			keyboardShown = shown;
			if (sizeChangedListener != null) {
				sizeChangedListener.onSizeChanged(shown, w, h);
			}
		}
	}

	public interface OnSizeChangedListener {
		/**
		 * @param isShow whether the keyboard is now shown
		 * @param w      new width of the layout
		 * @param h      new height of the layout
		 */
		void onSizeChanged(boolean isShow, int w, int h);
	}
}
