/*
 * Clips the image drawing to a rounded rectangle with 6 dp corners covering the whole view, then
 * writes the text centred over it. While the view is pressed, its alpha drops to 0.7.
 */
package com.ui.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image button with rounded corners and a text written across its middle.
 */
public class XCRoundRectImageView extends AppCompatImageView {
	public float radius;
	public String text;
	public Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public Path clipPath = new Path();
	public RectF rect = new RectF();

	public XCRoundRectImageView(Context context) {
		this(context, null);
	}

	public XCRoundRectImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
				getResources().getDisplayMetrics());
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
				getResources().getDisplayMetrics()));
		setClickable(true);
	}

	public void setText(String text) {
		this.text = text;
		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		rect.set(0, 0, getWidth(), getHeight());
		// The path is rebuilt on every draw so it follows any size change.
		clipPath.reset();
		clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
		// save and restore confine the clip to the image; the text is drawn after restore, so it
		// is not clipped.
		canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restore();
		if (text != null) {
			// The baseline is moved by half of (descent + ascent) so the text box sits centred on
			// the view's middle.
			float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
			canvas.drawText(text, getWidth() / 2f, y, textPaint);
		}
	}

	@Override
	public void drawableStateChanged() {
		super.drawableStateChanged();
		// Runs on every drawable state change, so the whole view, text included, dims while
		// pressed and returns to full alpha otherwise.
		setAlpha(isPressed() ? 0.7f : 1f);
	}
}
