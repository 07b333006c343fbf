package com.ui.controls.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * Plain "please wait" box with a spinning progress mark. One box is shared; it is made again
 * when asked for with another context.
 */
public class WaitDialog extends Dialog {
	public static WaitDialog instance;

	public WaitDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(new ProgressBar(context));
		if (getWindow() != null) {
			getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		}
		setCanceledOnTouchOutside(false);
	}

	public static synchronized WaitDialog getInstance(Context context) {
		if (instance == null || instance.getContext() != context
				&& unwrap(instance.getContext()) != unwrap(context)) {
			if (instance != null && instance.isShowing()) {
				instance.dismiss();
			}
			instance = new WaitDialog(context);
		}
		return instance;
	}

	public static Context unwrap(Context context) {
		while (context instanceof android.content.ContextWrapper && !(context instanceof Activity)) {
			Context base = ((android.content.ContextWrapper) context).getBaseContext();
			if (base == null || base == context) {
				break;
			}
			context = base;
		}
		return context;
	}

	/** Shows the box unless its activity is closing. */
	@Override
	public void show() {
		Context context = unwrap(getContext());
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		super.show();
	}

	@Override
	public void dismiss() {
		if (isShowing()) {
			super.dismiss();
		}
	}
}
