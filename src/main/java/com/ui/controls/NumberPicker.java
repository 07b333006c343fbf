package com.ui.controls;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The platform number wheel under the app's control name; values wrap around at the ends.
 */
public class NumberPicker extends android.widget.NumberPicker {

	public NumberPicker(Context context) {
		this(context, null);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWrapSelectorWheel(true);
	}
}
