package com.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Two-state image button: an icon with an optional text under it. A click asks the listener
 * first, passing the state before the click; the state flips only when the listener returns
 * true (or when no listener is set).
 */
public class ButtonCheck extends LinearLayout implements View.OnClickListener {
	/** 0 = normal, 1 = selected */
	public int btnValue = 0;
	public int normalBg = 0;
	public int selectedBg = 0;
	public ImageView iconView;
	public TextView bottomText;
	public OnCheckListener onCheckListener;

	public ButtonCheck(Context context) {
		this(context, null);
	}

	public ButtonCheck(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		iconView = new ImageView(context);
		addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		bottomText = new TextView(context);
		bottomText.setGravity(Gravity.CENTER);
		bottomText.setTextSize(12);
		bottomText.setVisibility(View.GONE);
		addView(bottomText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (!isEnabled()) {
			return;
		}
		if (onCheckListener == null || onCheckListener.onButtonClick(this, isChecked())) {
			setBtnValue(btnValue == 0 ? 1 : 0);
		}
	}

	public void setOnButtonClick(OnCheckListener listener) {
		this.onCheckListener = listener;
	}

	public int getBtnValue() {
		return btnValue;
	}

	/** Sets the state (0 normal, 1 selected) and shows the matching image. */
	public void setBtnValue(int value) {
		btnValue = value;
		int res = value == 0 ? normalBg : selectedBg;
		if (res != 0) {
			iconView.setImageResource(res);
		}
		setSelected(value != 0);
	}

	public boolean isChecked() {
		return btnValue == 1;
	}

	public void setChecked(boolean checked) {
		setBtnValue(checked ? 1 : 0);
	}

	public void setNormalBg(int resId) {
		normalBg = resId;
		setBtnValue(btnValue);
	}

	public void setSelectedBg(int resId) {
		selectedBg = resId;
		setBtnValue(btnValue);
	}

	/** Shows the text under the icon; an empty text hides it. */
	public void setBottomText(String text) {
		bottomText.setText(text);
		bottomText.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		setAlpha(enabled ? 1f : 0.5f);
	}

	/**
	 * Click callback. isChecked is the state before the click; return true to flip it.
	 */
	public interface OnCheckListener {
		boolean onButtonClick(ButtonCheck button, boolean isChecked);
	}
}
