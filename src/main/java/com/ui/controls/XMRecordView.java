package com.ui.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * One stretch of the playback time ruler. The data holds one char array per ten minutes; each
 * char covers an equal part of those ten minutes and is the record type there (0: none, 1:
 * normal, 2: alarm, other: other kinds). Recorded parts are drawn as coloured bars, with ticks
 * every ten minutes and the start time written at the left edge.
 */
public class XMRecordView extends View {
	public static final int SLICE_SECONDS = 600;

	/** Seconds the whole width stands for. */
	public int timeUnit = 3600;
	public char[][] data;
	public String showTime;
	public boolean show = true;
	/** The last stretch of the ruler also gets a tick at its right edge. */
	public boolean lastTime = false;
	public Paint barPaint = new Paint();
	public Paint tickPaint = new Paint();
	public Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public XMRecordView(Context context) {
		this(context, null);
	}

	public XMRecordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		tickPaint.setColor(Color.GRAY);
		tickPaint.setStrokeWidth(2);
		textPaint.setColor(Color.GRAY);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
				getResources().getDisplayMetrics()));
	}

	public int getTimeUnit() {
		return timeUnit;
	}

	public void setTimeUnit(int seconds) {
		timeUnit = seconds;
		invalidate();
	}

	public void setData(char[][] data) {
		this.data = data;
		invalidate();
	}

	public void setShowTime(String time) {
		showTime = time;
		invalidate();
	}

	public void setShow(boolean show) {
		this.show = show;
		invalidate();
	}

	public void setLastTime(boolean last) {
		lastTime = last;
		invalidate();
	}

	public static int colorOf(char type) {
		switch (type) {
			case 1:
				return 0xFF2B90F5;
			case 2:
				return 0xFFF24949;
			default:
				return 0xFFF5A623;
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (!show || timeUnit <= 0) {
			return;
		}
		float width = getWidth();
		float height = getHeight();
		float barTop = height / 3;
		float barBottom = height * 2 / 3;
		if (data != null) {
			for (int j = 0; j < data.length; j++) {
				char[] slice = data[j];
				if (slice == null || slice.length == 0) {
					continue;
				}
				float part = SLICE_SECONDS / (float) slice.length;
				for (int k = 0; k < slice.length; k++) {
					if (slice[k] == 0) {
						continue;
					}
					float start = j * SLICE_SECONDS + k * part;
					barPaint.setColor(colorOf(slice[k]));
					canvas.drawRect(start * width / timeUnit, barTop,
							(start + part) * width / timeUnit, barBottom, barPaint);
				}
			}
		}
		for (int s = 0; s < timeUnit; s += SLICE_SECONDS) {
			float x = s * width / timeUnit;
			canvas.drawLine(x, height - (s == 0 ? height / 3 : height / 6), x, height, tickPaint);
		}
		if (lastTime) {
			canvas.drawLine(width - 1, height * 2 / 3, width - 1, height, tickPaint);
		}
		if (showTime != null) {
			canvas.drawText(showTime, 2, -textPaint.ascent(), textPaint);
		}
	}
}
