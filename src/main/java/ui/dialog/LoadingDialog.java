package ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.taba.cctvpro.R;
import com.ui.controls.rectloadingview.RectLoadingView;

import lifecycle.ActivityLifecycleHelper;
import ui.anim.RandomLoadingAnimator;

public class LoadingDialog extends com.ui.controls.dialog.ProgressDialogBase{

	public RectLoadingView loadingView;

	public LoadingDialog(Context cont){
		super(cont);
	}

	@Override
	public void buildDialog() {
		// context must be an Activity: the cast below throws ClassCastException for any other Context.
		dialog = new Dialog(context, R.style.LoadingDialog);
		contentView = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
		loadingView=contentView.findViewById(R.id.loading_view);
		loadingView.setAnimController(new RandomLoadingAnimator());
		messageView = (TextView) contentView.findViewById(R.id.loading_text);
		dialog.setContentView(contentView);
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams pm = window.getAttributes();
		displayMetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics); // 取得屏幕尺寸
		// Only the width is set, e.g. a 1080 px wide screen gives 432 px.
		pm.width = (int) (displayMetrics.widthPixels * 0.4);// 窗口的宽度为屏幕宽度的40%
		window.setAttributes(pm);
	}

	@Override
	public void showDialog() {
		// Base behaviour runs first, then loadingView.startAnim().
		super.showDialog();
		loadingView.startAnim();
	}

	@Override
	public void showDialog(String msg){
		// Same extra step as showDialog(), after the base showDialog(msg).
		super.showDialog(msg);
		loadingView.startAnim();
	}

	/** The dialog shared by the whole app; it belongs to the activity attached last. */
	public static LoadingDialog current;

	/**
	 * Binds the shared dialog to the activity, making a new one when it belongs to another
	 * activity (the old one is closed).
	 */
	public static LoadingDialog attach(Activity activity) {
		if (current == null || current.context != activity) {
			if (current != null) {
				current.closeDialog();
			}
			current = new LoadingDialog(activity);
		}
		return current;
	}

	public static LoadingDialog init(Activity activity) {
		return attach(activity);
	}

	public static LoadingDialog bindActivity(Activity activity) {
		return attach(activity);
	}

	public static LoadingDialog setContext(Activity activity) {
		return attach(activity);
	}

	public static LoadingDialog create(Activity activity) {
		return attach(activity);
	}

	public static LoadingDialog with(Activity activity) {
		return attach(activity);
	}

	public static LoadingDialog getInstance(Activity activity) {
		return attach(activity);
	}

	/** The activity the shared dialog belongs to, or null before any attach. */
	public static Activity getActivity() {
		return current == null ? null : (Activity) current.context;
	}

	public static Activity getCurrentActivity() {
		return getActivity();
	}

	public static Activity getHostActivity() {
		return getActivity();
	}

	public static Activity getOwnerActivity() {
		return getActivity();
	}

	public static Activity getTopActivity() {
		return getActivity();
	}

	public static Context getContext() {
		return getActivity();
	}

	/** Attaches the dialog to the activity and shows it without text. */
	public static void show(Activity activity) {
		attach(activity);
		show();
	}

	public static void show() {
		if (ensureUsable()) {
			current.showDialog();
		}
	}

	/**
	 * Whether the shared dialog can be shown; when its activity is gone it moves to the activity
	 * the user sees now.
	 */
	public static boolean ensureUsable() {
		if (current == null || !current.canShow()) {
			Activity visible = ActivityLifecycleHelper.getVisibleActivity();
			if (visible != null && !visible.isDestroyed()) {
				attach(visible);
			}
		}
		return current != null && current.canShow();
	}

	public static void showDefaultLoading() {
		show();
	}

	/** Shows the dialog with the text (or changes the text of the showing dialog). */
	public static void show(String msg) {
		if (ensureUsable()) {
			current.showDialog(msg);
		}
	}

	public static void setMessage(String msg) {
		show(msg);
	}

	public static void showMessage(String msg) {
		show(msg);
	}

	public static void showWithMessage(String msg) {
		show(msg);
	}

	public static void showLoading(String msg) {
		show(msg);
	}

	/** Shows the text and closes the dialog by itself after two seconds. */
	public static void showError(String msg) {
		show(msg);
		final LoadingDialog shown = current;
		if (shown != null && shown.contentView != null) {
			shown.contentView.postDelayed(new Runnable() {
				@Override
				public void run() {
					shown.closeDialog();
				}
			}, 2000);
		}
	}

	public static void dismiss() {
		if (current != null) {
			current.closeDialog();
		}
	}

	/** Closes the dialog if it belongs to the activity. */
	public static void dismiss(Activity activity) {
		if (current != null && current.context == activity) {
			current.closeDialog();
		}
	}

	/** Closes the dialog; with release the shared dialog is also let go. */
	public static void dismiss(boolean release) {
		dismiss();
		if (release) {
			current = null;
		}
	}

	public static void hide() {
		dismiss();
	}

	public static void hideLoading() {
		dismiss();
	}

	public static void dismissLoading() {
		dismiss();
	}

	public static void dismissLoadingDlg() {
		dismiss();
	}

	public static void setVisible(boolean visible) {
		if (visible) {
			show();
		} else {
			dismiss();
		}
	}

	public static void setCancelable(boolean cancelable) {
		if (current != null) {
			current.setDialogCancelable(cancelable);
		}
	}

	/** Sets the listener on every view with an id inside the layout. */
	public static void bindViews(ViewGroup layout, View.OnClickListener listener) {
		for (int i = 0; i < layout.getChildCount(); i++) {
			View child = layout.getChildAt(i);
			if (child.getId() != View.NO_ID) {
				child.setOnClickListener(listener);
			}
			if (child instanceof ViewGroup) {
				bindViews((ViewGroup) child, listener);
			}
		}
	}

	/** Sets the touch listener on every view with an id inside the layout. */
	public static void attachTouch(ViewGroup layout, View.OnTouchListener listener) {
		for (int i = 0; i < layout.getChildCount(); i++) {
			View child = layout.getChildAt(i);
			if (child.getId() != View.NO_ID) {
				child.setOnTouchListener(listener);
			}
			if (child instanceof ViewGroup) {
				attachTouch((ViewGroup) child, listener);
			}
		}
	}

}
