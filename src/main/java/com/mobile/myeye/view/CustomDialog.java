package com.mobile.myeye.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Message box with up to two buttons. It is shown as soon as it is created; the setters fill it
 * in place.
 */
public class CustomDialog extends Dialog {
	public TextView messageView;
	public Button leftButton;
	public Button rightButton;

	public CustomDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int pad = dpToPx(context, 16);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad / 2);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(dpToPx(context, 8));
		root.setBackground(bg);

		messageView = new TextView(context);
		messageView.setTextColor(Color.BLACK);
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		messageView.setGravity(Gravity.CENTER);
		messageView.setPadding(0, pad / 2, 0, pad);
		root.addView(messageView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		leftButton = new Button(context);
		leftButton.setVisibility(View.GONE);
		rightButton = new Button(context);
		rightButton.setVisibility(View.GONE);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		buttons.addView(leftButton, lp);
		buttons.addView(rightButton, new LinearLayout.LayoutParams(lp));
		root.addView(buttons, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		setContentView(root);
		if (getWindow() != null) {
			getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		}
		show();
	}

	public static int dpToPx(Context context, int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}

	public void setMessage(String message) {
		messageView.setText(message);
	}

	public void setSpannedMessage(Spanned message) {
		messageView.setText(message);
	}

	public void setLeftButton(String text, View.OnClickListener listener) {
		leftButton.setText(text);
		leftButton.setOnClickListener(listener);
		leftButton.setVisibility(View.VISIBLE);
	}

	public void setRightButton(String text, View.OnClickListener listener) {
		rightButton.setText(text);
		rightButton.setOnClickListener(listener);
		rightButton.setVisibility(View.VISIBLE);
	}
}
