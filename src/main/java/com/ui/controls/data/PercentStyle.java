package com.ui.controls.data;

import android.graphics.Color;
import android.graphics.Paint;

/**
 * How a progress view writes its percentage: alignment, text size, whether a "%" follows the
 * number, and the text colour.
 */
public class PercentStyle {
	public Paint.Align align;
	public float textSize;
	public boolean percentSign;
	public int textColor = Color.BLACK;

	public PercentStyle(Paint.Align align, float textSize, boolean percentSign) {
		this.align = align;
		this.textSize = textSize;
		this.percentSign = percentSign;
	}

	public Paint.Align getAlign() {
		return align;
	}

	public float getTextSize() {
		return textSize;
	}

	public boolean isPercentSign() {
		return percentSign;
	}

	public int getTextColor() {
		return textColor;
	}
}
