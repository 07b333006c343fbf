/*
 * Builds and at once shows a message dialog with a title, message text and two buttons, keeping
 * one shared instance per context. Callers set texts and click listeners, then call
 * dismiss(result) so that onDismiss hands the recorded result to the DismissListener, which the
 * constructor registers from the start.
 */
package ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taba.cctvpro.R;

/**
 * 通用消息信息对话框
 */
public class MessageDialog implements DialogInterface.OnDismissListener {

	public static MessageDialog sharedInstance;
	public AlertDialog dialog;
	public Context context;

	public TextView titleView;
	public TextView messageView;

	public Button primaryButton;
	public Button secondaryButton;

	public boolean dismissResult;

	public LinearLayout messageContainer;
	public LinearLayout buttonContainer;

	/** 为0时使用默认布局 */
	public static int layoutOverride;

	/**
	 * Reuses the shared instance only for the identical context; any other context gets a new
	 * dialog, and the previous one is not dismissed here.
	 */
	public static MessageDialog getInstance(Context context){
		if(sharedInstance==null||sharedInstance.context!=context){
			sharedInstance=new MessageDialog(context);
		}
		return sharedInstance;
	}

	public MessageDialog(Context context) {
		this.context = context;
		dialog = new AlertDialog.Builder(context).create();
		// Zero selects message_dialog. The views bound later come from the layout set on the
		// window below, because dialog.findViewById searches the window content.
		dialog.setView(LayoutInflater.from(context).inflate(layoutOverride == 0 ? R.layout.message_dialog : layoutOverride, null));
		// Shown before setContentView so that AlertDialog has installed its content, which the
		// call below then replaces.
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnDismissListener(this);

		Window window = dialog.getWindow();
		window.setContentView(layoutOverride == 0 ? R.layout.message_dialog : layoutOverride);
		window.setBackgroundDrawableResource(R.color.transparent);

		bindViews();
	}

	public void dismiss(boolean result) {
		// Set before dismissing so that onDismiss passes it on; any other dismissal reports the
		// last value, which is false at first.
		this.dismissResult = result;
		dialog.dismiss();
	}

	public final void bindViews() {
		titleView = (TextView) dialog.findViewById(R.id.dialog_title);

		primaryButton = (Button) dialog.findViewById(R.id.dialog_ok);
		secondaryButton = (Button) dialog.findViewById(R.id.dialog_cancel);

		messageContainer = (LinearLayout) dialog.findViewById(R.id.dialog_detail);
		messageView = (TextView) dialog.findViewById(R.id.dialog_message);
		buttonContainer = (LinearLayout) dialog.findViewById(R.id.dialog_buttons);
		messageContainer.setVisibility(View.VISIBLE);
	}

	public void setMessage(String text) {
		messageContainer.setVisibility(View.VISIBLE);
		messageView.setText(text);
	}

	public MessageDialog setPrimaryClickListener(final View.OnClickListener listener) {
		primaryButton.setOnClickListener(listener);
		return this;
	}

	public MessageDialog setSecondaryClickListener(final View.OnClickListener listener) {
		secondaryButton.setOnClickListener(listener);
		return this;
	}

	public void setPrimaryText(String text) {
		primaryButton.setText(text);
	}

	public void setSecondaryText(String text) {
		secondaryButton.setText(text);
	}

	public void setTitle(String text) {
		titleView.setText(text);
	}

	public void show() {
		if (!dialog.isShowing())
			dialog.show();
	}

	public interface DismissListener {
		/**
		 * @param confirm
		 *            确认返回true，取消返回false
		 */
		void onDismissed(DialogInterface dialog, boolean confirm);
	}

	public DismissListener dismissListener;

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (dismissListener != null)
			dismissListener.onDismissed(dialog, dismissResult);
	}
}
