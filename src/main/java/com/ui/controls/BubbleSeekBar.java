package com.ui.controls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * SeekBar that can show a small text bubble above its thumb, e.g. the time being dragged to.
 */
public class BubbleSeekBar extends AppCompatSeekBar {
	public TextView bubbleText;
	public PopupWindow bubble;
	public int bubbleOffset = 0;

	public BubbleSeekBar(Context context) {
		this(context, null);
	}

	public BubbleSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		bubbleText = new TextView(context);
		bubbleText.setTextColor(Color.WHITE);
		bubbleText.setBackgroundColor(0xAA000000);
		bubbleText.setGravity(Gravity.CENTER);
		bubbleText.setPadding(12, 6, 12, 6);
		bubble = new PopupWindow(bubbleText, android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		bubble.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		bubble.setTouchable(false);
	}

	/**
	 * Shows the bubble over the thumb.
	 *
	 * @param offset extra height in px between the bar and the bubble
	 */
	public void showBubble(int offset) {
		bubbleOffset = offset;
		if (getWindowToken() == null) {
			return;
		}
		int[] pos = bubblePosition();
		if (bubble.isShowing()) {
			bubble.update(pos[0], pos[1], -1, -1);
		} else {
			bubble.showAtLocation(this, Gravity.NO_GRAVITY, pos[0], pos[1]);
		}
	}

	public void hideBubble() {
		if (bubble.isShowing()) {
			bubble.dismiss();
		}
	}

	public void setBubbleText(String text) {
		bubbleText.setText(text);
		if (bubble.isShowing()) {
			showBubble(bubbleOffset);
		}
	}

	/** Screen position of the bubble's top left corner, centred over the thumb. */
	public final int[] bubblePosition() {
		int[] loc = new int[2];
		getLocationOnScreen(loc);
		bubbleText.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int track = getWidth() - getPaddingLeft() - getPaddingRight();
		int thumbX = getPaddingLeft() + (getMax() > 0 ? track * getProgress() / getMax() : 0);
		loc[0] += thumbX - bubbleText.getMeasuredWidth() / 2;
		loc[1] -= bubbleText.getMeasuredHeight() + bubbleOffset;
		return loc;
	}
}
