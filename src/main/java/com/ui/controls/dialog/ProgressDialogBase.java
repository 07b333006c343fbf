package com.ui.controls.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

/**
 * Base of the app's small progress dialogs: a Dialog with a content view and an optional text
 * line. Subclasses build the dialog in buildDialog(); the base shows, relabels and closes it.
 */
public abstract class ProgressDialogBase {

	/** Context the dialog belongs to (an Activity). */
	public Context context;
	/** The dialog, built by buildDialog(). */
	public Dialog dialog;
	/** Content view of the dialog. */
	public View contentView;
	/** Text line under the progress view, may be null. */
	public TextView messageView;
	/** Screen metrics, filled by buildDialog(). */
	public DisplayMetrics displayMetrics;

	public ProgressDialogBase(Context context) {
		this.context = context;
		buildDialog();
	}

	/** Builds dialog, contentView and messageView. */
	public abstract void buildDialog();

	/** Whether the owning activity can still show a window. */
	public boolean canShow() {
		if (dialog == null) {
			return false;
		}
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			return !activity.isFinishing() && !activity.isDestroyed();
		}
		return true;
	}

	/** Shows the dialog without text. */
	public void showDialog() {
		if (messageView != null) {
			messageView.setText("");
			messageView.setVisibility(View.GONE);
		}
		if (canShow() && !dialog.isShowing()) {
			dialog.show();
		}
	}

	/** Shows the dialog with the text, or updates the text when it is showing. */
	public void showDialog(String msg) {
		setMessageText(msg);
		if (canShow() && !dialog.isShowing()) {
			dialog.show();
		}
	}

	/** Closes the dialog. */
	public void closeDialog() {
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (IllegalArgumentException ex) {
				// the window was already removed with its activity
			}
		}
	}

	/** Whether back closes the dialog. */
	public void setDialogCancelable(boolean cancelable) {
		if (dialog != null) {
			dialog.setCancelable(cancelable);
		}
	}

	/** Sets the text line; an empty text hides it. */
	public void setMessageText(String msg) {
		if (messageView != null) {
			messageView.setText(msg);
			messageView.setVisibility(msg == null || msg.length() == 0 ? View.GONE : View.VISIBLE);
		}
	}

	/** Whether the dialog is on screen. */
	public boolean isDialogShowing() {
		return dialog != null && dialog.isShowing();
	}
}
