package com.ui.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text button on a coloured background that is darkened while it is pressed.
 */
public class BtnColorBK extends AppCompatTextView {
	/** Alpha of the black layer drawn over the button while pressed. */
	public int pressedAlpha = 50;

	public BtnColorBK(Context context) {
		this(context, null);
	}

	public BtnColorBK(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		setClickable(true);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isPressed()) {
			canvas.drawColor(Color.argb(pressedAlpha, 0, 0, 0));
		}
	}

	@Override
	public void drawableStateChanged() {
		super.drawableStateChanged();
		invalidate();
	}
}
