/*
 * Draws a 270-degree stroked arc inside the largest centred square, then asks for another frame
 * after each draw while the view is VISIBLE. Because the arc's start angle comes from the uptime
 * clock, the arc keeps turning. Redrawing stops once the view's own visibility is anything other
 * than VISIBLE.
 */
package com.ui.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Indeterminate loading ring: an arc that turns round while the view is shown.
 */
public class CircularProgressView extends View {
	/** Degrees turned per second. */
	public static final int SPEED = 360;

	public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public RectF bounds = new RectF();

	public CircularProgressView(Context context) {
		this(context, null);
	}

	public CircularProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
				getResources().getDisplayMetrics()));
		paint.setColor(Color.WHITE);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Half the stroke width is taken off each side so the round-capped stroke stays inside the
		// view.
		float inset = paint.getStrokeWidth() / 2;
		float size = Math.min(getWidth(), getHeight());
		float left = (getWidth() - size) / 2 + inset;
		float top = (getHeight() - size) / 2 + inset;
		bounds.set(left, top, left + size - 2 * inset, top + size - 2 * inset);
		// The start angle advances 360 degrees per second; at an uptime of 1250 ms it is 450 % 360
		// = 90 degrees.
		float start = (SystemClock.uptimeMillis() * SPEED / 1000) % 360;
		canvas.drawArc(bounds, start, 270, false, paint);
		if (getVisibility() == VISIBLE) {
			postInvalidateOnAnimation();
		}
	}
}
