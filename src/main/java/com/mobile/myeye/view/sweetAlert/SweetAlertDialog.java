/*
 * Builds a dialog window in code as one vertical column holding a mark, a spinner, a title,
 * content text, a password field, a custom area and a row of two buttons, all created once in the
 * constructor. Which of these show is decided by changeAlertType and by the text setters, so the
 * type or text can be changed while the box is open. The cancel button's visibility depends on
 * both the showCancel flag and the type, and both changeAlertType and showCancelButton recompute
 * it from the two. Button taps come back through onClick, which hands the dialog to the matching
 * listener or closes it.
 */
package com.mobile.myeye.view.sweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Alert box with a type mark, title, content text and a cancel and a confirm button. The
 * setters return the dialog so they can be chained.
 */
public class SweetAlertDialog extends Dialog implements View.OnClickListener {
	/**
	 * Type codes for the constructor or changeAlertType; only ERROR, SUCCESS and WARNING get a
	 * text mark, PROGRESS shows the spinner in place of the buttons, and NORMAL and CUSTOM_IMAGE
	 * show neither mark nor spinner.
	 */
	public static final int NORMAL_TYPE = 0;
	public static final int ERROR_TYPE = 1;
	public static final int SUCCESS_TYPE = 2;
	public static final int WARNING_TYPE = 3;
	public static final int CUSTOM_IMAGE_TYPE = 4;
	public static final int PROGRESS_TYPE = 5;
	/** Shows a password field; read it with getInputText. */
	public static final int INPUT_TYPE = 6;
	/** Leaves room for a view added with addView. */
	public static final int CUSTOM_VIEW_TYPE = 7;

	/**
	 * Current type, read by showCancelButton so that a progress box keeps its cancel button
	 * hidden.
	 */
	public int alertType;
	public TextView markView;
	public ProgressBar progressBar;
	public TextView titleView;
	public TextView contentView;
	public EditText inputView;
	public LinearLayout customContainer;
	public Button cancelButton;
	public Button confirmButton;
	public OnSweetClickListener cancelClickListener;
	public OnSweetClickListener confirmClickListener;
	/**
	 * Whether the cancel button is wanted; kept apart from its visibility so that a switch away
	 * from PROGRESS_TYPE can bring the button back.
	 */
	public boolean showCancel = false;

	public SweetAlertDialog(Context context) {
		this(context, NORMAL_TYPE);
	}

	public SweetAlertDialog(Context context, int alertType) {
		super(context);
		// Must come before setContentView, since the platform rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(true);
		// The back key cancels the box, but a touch outside it does not.
		setCanceledOnTouchOutside(false);
		// 16 dp in px, used for the outer padding and the gap above the buttons; half of it goes
		// above the content.
		int pad = dpToPx(16);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER_HORIZONTAL);
		root.setPadding(pad, pad, pad, pad);
		// Rounded white card; the window background is made transparent further down so only this
		// shape shows.
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(dpToPx(8));
		root.setBackground(bg);

		markView = new TextView(context);
		markView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
		markView.setGravity(Gravity.CENTER);
		root.addView(markView);
		progressBar = new ProgressBar(context);
		root.addView(progressBar);

		titleView = new TextView(context);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
		titleView.setTextColor(Color.DKGRAY);
		titleView.setGravity(Gravity.CENTER);
		// Title and content stay hidden until a setter gives them non-null text.
		titleView.setVisibility(View.GONE);
		root.addView(titleView);

		contentView = new TextView(context);
		contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		contentView.setTextColor(Color.GRAY);
		contentView.setGravity(Gravity.CENTER);
		contentView.setPadding(0, pad / 2, 0, 0);
		contentView.setVisibility(View.GONE);
		root.addView(contentView);

		inputView = new EditText(context);
		inputView.setSingleLine(true);
		// Text class with the password variation, so typed characters are masked.
		inputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		root.addView(inputView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		customContainer = new LinearLayout(context);
		customContainer.setOrientation(LinearLayout.VERTICAL);
		root.addView(customContainer, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		buttons.setGravity(Gravity.CENTER);
		buttons.setPadding(0, pad, 0, 0);
		cancelButton = new Button(context);
		cancelButton.setText(android.R.string.cancel);
		cancelButton.setOnClickListener(this);
		// Hidden at first; setCancelText with non-null text or showCancelButton(true) shows it.
		cancelButton.setVisibility(View.GONE);
		buttons.addView(cancelButton);
		confirmButton = new Button(context);
		confirmButton.setText(android.R.string.ok);
		confirmButton.setOnClickListener(this);
		buttons.addView(confirmButton);
		root.addView(buttons);

		setContentView(root);
		// getWindow may return null, so it is checked before the default window background is
		// replaced.
		if (getWindow() != null) {
			getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		}
		// Runs last because it sets the visibility of the views built above.
		changeAlertType(alertType);
	}

	/**
	 * Converts with the display metrics and truncates to int; e.g. 16 dp at a density of 2 gives
	 * 32 px.
	 */
	public final int dpToPx(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getContext().getResources().getDisplayMetrics());
	}

	/** Switches the mark (and the input field / custom area) to the given type. */
	public SweetAlertDialog changeAlertType(int alertType) {
		this.alertType = alertType;
		String mark = null;
		int color = Color.GRAY;
		// Types without a case keep a null mark and grey colour, and the null mark hides the mark
		// view.
		switch (alertType) {
			case ERROR_TYPE:
				mark = "\u2716";
				color = 0xFFF27474;
				break;
			case SUCCESS_TYPE:
				mark = "\u2714";
				color = 0xFFA5DC86;
				break;
			case WARNING_TYPE:
				mark = "!";
				color = 0xFFF8BB86;
				break;
			default:
				break;
		}
		markView.setText(mark);
		markView.setTextColor(color);
		markView.setVisibility(mark != null ? View.VISIBLE : View.GONE);
		// Spinner, password field and custom area each show only for their own type.
		progressBar.setVisibility(alertType == PROGRESS_TYPE ? View.VISIBLE : View.GONE);
		inputView.setVisibility(alertType == INPUT_TYPE ? View.VISIBLE : View.GONE);
		customContainer.setVisibility(alertType == CUSTOM_VIEW_TYPE ? View.VISIBLE : View.GONE);
		// A progress box has no buttons.
		confirmButton.setVisibility(alertType == PROGRESS_TYPE ? View.GONE : View.VISIBLE);
		// Cancel shows only if requested and the type is not PROGRESS_TYPE; e.g. with showCancel
		// true, switching from PROGRESS_TYPE to WARNING_TYPE brings it back.
		cancelButton.setVisibility(alertType != PROGRESS_TYPE && showCancel ? View.VISIBLE : View.GONE);
		return this;
	}

	public int getAlertType() {
		return alertType;
	}

	public SweetAlertDialog setTitleText(String text) {
		titleView.setText(text);
		// A null text hides the title; an empty string leaves it visible but blank.
		titleView.setVisibility(text != null ? View.VISIBLE : View.GONE);
		return this;
	}

	public SweetAlertDialog setContentText(String text) {
		contentView.setText(text);
		contentView.setVisibility(text != null ? View.VISIBLE : View.GONE);
		return this;
	}

	/**
	 * Changes visibility only and keeps the current text, unlike setContentText.
	 */
	public SweetAlertDialog showContentText(boolean show) {
		contentView.setVisibility(show ? View.VISIBLE : View.GONE);
		return this;
	}

	public SweetAlertDialog setConfirmText(String text) {
		confirmButton.setText(text);
		return this;
	}

	/** Setting a cancel text also shows the cancel button. */
	public SweetAlertDialog setCancelText(String text) {
		cancelButton.setText(text);
		// A null text hides the button instead.
		return showCancelButton(text != null);
	}

	public SweetAlertDialog showCancelButton(boolean show) {
		showCancel = show;
		cancelButton.setVisibility(show && alertType != PROGRESS_TYPE ? View.VISIBLE : View.GONE);
		return this;
	}

	public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
		confirmClickListener = listener;
		return this;
	}

	public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
		cancelClickListener = listener;
		return this;
	}

	/** Text typed in the field of an INPUT_TYPE box. */
	public String getInputText() {
		// Reads the field whatever the current type is.
		return inputView.getText().toString();
	}

	/** Puts a view into the custom area with the given height in px. */
	public void addView(View view, int height) {
		// Shows the area even when the type is not CUSTOM_VIEW_TYPE; a later changeAlertType to
		// another type hides it again, with the added views still inside.
		customContainer.setVisibility(View.VISIBLE);
		customContainer.addView(view, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, height));
	}

	/** Without a listener a button just closes the box. */
	@Override
	public void onClick(View v) {
		// A listener replaces the default close, so it has to dismiss the dialog itself if the box
		// should go away.
		if (v == confirmButton) {
			if (confirmClickListener != null) {
				confirmClickListener.onClick(this);
			} else {
				dismiss();
			}
		} else if (v == cancelButton) {
			if (cancelClickListener != null) {
				cancelClickListener.onClick(this);
			} else {
				// cancel, unlike the dismiss on the confirm side, also runs any OnCancelListener
				// before the dialog is dismissed.
				cancel();
			}
		}
	}

	/**
	 * Receives the dialog, so the callback can change its type or text or close it.
	 */
	public interface OnSweetClickListener {
		void onClick(SweetAlertDialog sweetAlertDialog);
	}
}
