package com.ui.controls.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

/**
 * Base of the app's small progress dialogs: a Dialog with a content view and an optional text
 * line. Subclasses build the dialog in e(); the base shows, relabels and closes it.
 */
public abstract class a_2 {

	/** Context the dialog belongs to (an Activity). */
	public Context a;
	/** The dialog, built by e(). */
	public Dialog b;
	/** Content view of the dialog. */
	public View c_4;
	/** Text line under the progress view, may be null. */
	public TextView e;
	/** Screen metrics, filled by e(). */
	public DisplayMetrics g;

	public a_2(Context context) {
		this.a = context;
		e();
	}

	/** Builds b, c_4 and e. */
	public abstract void e();

	/** Whether the owning activity can still show a window. */
	public boolean h() {
		if (b == null) {
			return false;
		}
		if (a instanceof Activity) {
			Activity activity = (Activity) a;
			return !activity.isFinishing() && !activity.isDestroyed();
		}
		return true;
	}

	/** Shows the dialog without text. */
	public void i() {
		if (e != null) {
			e.setText("");
			e.setVisibility(View.GONE);
		}
		if (h() && !b.isShowing()) {
			b.show();
		}
	}

	/** Shows the dialog with the text, or updates the text when it is showing. */
	public void j(String msg) {
		m(msg);
		if (h() && !b.isShowing()) {
			b.show();
		}
	}

	/** Closes the dialog. */
	public void k() {
		if (b != null && b.isShowing()) {
			try {
				b.dismiss();
			} catch (IllegalArgumentException ex) {
				// the window was already removed with its activity
			}
		}
	}

	/** Whether back closes the dialog. */
	public void l(boolean cancelable) {
		if (b != null) {
			b.setCancelable(cancelable);
		}
	}

	/** Sets the text line; an empty text hides it. */
	public void m(String msg) {
		if (e != null) {
			e.setText(msg);
			e.setVisibility(msg == null || msg.length() == 0 ? View.GONE : View.VISIBLE);
		}
	}

	/** Whether the dialog is on screen. */
	public boolean n() {
		return b != null && b.isShowing();
	}
}
