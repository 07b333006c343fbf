package com.mobile.myeye.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Radar: rings around the centre and, while searching, a beam sweeping round once every
 * two seconds. It is a layout so found devices can be placed on it.
 */
public class MyRadarView extends FrameLayout {
	public static final int TURN_MS = 2000;

	public boolean searching = true;
	public Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public Paint beamPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MyRadarView(Context context) {
		this(context, null);
	}

	public MyRadarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(2);
		ringPaint.setColor(0x80FFFFFF);
	}

	public void setSearching(boolean searching) {
		this.searching = searching;
		invalidate();
	}

	public boolean isSearching() {
		return searching;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(cx, cy);
		for (int i = 1; i <= 4; i++) {
			canvas.drawCircle(cx, cy, radius * i / 4, ringPaint);
		}
		if (searching) {
			float angle = (SystemClock.uptimeMillis() % TURN_MS) * 360f / TURN_MS;
			beamPaint.setShader(new SweepGradient(cx, cy, Color.TRANSPARENT, 0xAAFFFFFF));
			canvas.save();
			canvas.rotate(angle, cx, cy);
			canvas.drawCircle(cx, cy, radius, beamPaint);
			canvas.restore();
			postInvalidateOnAnimation();
		}
	}
}
