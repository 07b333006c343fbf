/*
 * Draws the image as usual. When the text is non-empty, it then paints a translucent strip across
 * the bottom, sized to the font's height plus 8 px, and centres the text horizontally on that
 * strip.
 */
package com.ui.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image with a line of text written along its bottom edge on a dark strip (e.g. a thumbnail
 * with its time).
 */
public class ImageTextView extends AppCompatImageView {
	public String text;
	public Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public Paint stripPaint = new Paint();

	public ImageTextView(Context context) {
		this(context, null);
	}

	public ImageTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				getResources().getDisplayMetrics()));
		stripPaint.setColor(0x80000000);
	}

	public void setText(String text) {
		this.text = text;
		invalidate();
	}

	public String getText() {
		return text;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Null or empty text leaves only the plain image.
		if (text == null || text.length() == 0) {
			return;
		}
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// The strip is the ascent-to-descent height plus 4 px above and below the text.
		float stripHeight = fm.descent - fm.ascent + 8;
		canvas.drawRect(0, getHeight() - stripHeight, getWidth(), getHeight(), stripPaint);
		// The baseline is placed so the font's descent ends 4 px above the bottom edge.
		canvas.drawText(text, getWidth() / 2f, getHeight() - 4 - fm.descent, textPaint);
	}
}
