/*
 * Error prompt shown as one dialog per activity: getInstance reuses the cached instance for the
 * same activity and rebuilds it for another. Callers chain setErrorInfo into showDialog. The code
 * line stays hidden until the user taps the detail text, and tapping OK or the root closes the
 * dialog, first finishing the activity when requested.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lib.FunSDK;
import com.taba.cctvpro.R;

import util.DensityUtil;

public class ErrorDialog extends BaseDialog {
	public ErrorViews views;
	public boolean finishOnDismiss = false;
	public Activity activity;
	/**
	 * Shared cached dialog, replaced whenever getInstance sees a different activity.
	 */
	public static ErrorDialog instance;
	public Dialog dialog;
	public View contentView;
	public static synchronized ErrorDialog getInstance(Activity activity)
	{
		if ( instance == null || instance.activity != activity )
		{
			instance = new ErrorDialog(activity);
		}
		
		return instance;
	}
	
	public class ErrorViews
	{
		public LinearLayout rootLayout;
		public TextView infoText;
		public TextView detailText, codeText, okText;
		public View topLine;
		
		public ErrorViews()
		{
			rootLayout = contentView.findViewById(R.id.layoutRoot);
			infoText = contentView.findViewById(R.id.error_info_tv);
			detailText = contentView.findViewById(R.id.error_info_detail);
			codeText = contentView.findViewById(R.id.error_info_detial_code);
			topLine = contentView.findViewById(R.id.error_detail_top_line_v);
			okText = contentView.findViewById(R.id.ok_tv);
			
			// All three views route to ErrorDialog.onClick, which switches on their ids.
			detailText.setOnClickListener(ErrorDialog.this);
			okText.setOnClickListener(ErrorDialog.this);
			rootLayout.setOnClickListener(ErrorDialog.this);
		}
	}
	
	@SuppressLint("InflateParams")
	public ErrorDialog(Activity activity)
	{
		this.activity = activity;
		
		initDialog();
	}
	
	public final void initDialog()
	{
		dialog = new Dialog(activity, R.style.ErrorDialogStyle);
		// Neither back presses nor outside taps close it; only the handlers in onClick do.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		contentView = LayoutInflater.from(activity).inflate(R.layout.dlg_error_prompt, null);
		dialog.setContentView(contentView);
		views = new ErrorViews();
		
		translateViews(findRootGroup(contentView));
	}
	
	/**
	 * 关闭对话框
	 */
	public void dismissDialog()
	{
		if ( dialog == null )
		{
			return;
		}
		
		if ( dialog.isShowing() )
		{
			dialog.dismiss();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.error_info_detail: {
				views.detailText.setVisibility(View.GONE);
				views.codeText.setVisibility(View.VISIBLE);
				views.topLine.setVisibility(View.VISIBLE);
			}
			break;
			case R.id.layoutRoot:
			case R.id.ok_tv: {
				if (finishOnDismiss) {
					// Cleared before finishing so that a later reuse of the instance does not
					// finish the activity again.
					finishOnDismiss = false;
					activity.finish();
				}
				dismissDialog();
			}
			break;
		}
	}
	
	/**
	 * 设置错误描述信息
	 * @param info 将要显示的错误描述信息
	 */
	public ErrorDialog setErrorInfo(String info, String code, boolean finishOnDismiss)
	{
		views.infoText.setText(info);
		// The code is prefixed with the translated Error_code label and stays hidden until the
		// detail text is tapped.
		views.codeText.setText(FunSDK.TS("Error_code") + code);
		views.codeText.setVerticalScrollBarEnabled(true);
		this.finishOnDismiss = finishOnDismiss;
		// Returns the shared instance so the call can be chained into showDialog.
		return instance;
	}
	
	/**
	 * 显示该对话框
	 */
	public void showDialog()
	{
		if ( dialog != null && activity != null && !activity.isFinishing() )
		{
			// Skips showing when DensityUtil reports the activity context as not usable.
			if ( !DensityUtil.isContextValid(activity) )
			{
				return;
			}
			
			if ( !dialog.isShowing() )
			{
				dialog.show();
			}
			// Each show resets to the collapsed state: detail link visible, code and divider
			// hidden.
			instance.views.codeText.setVisibility(View.GONE);
			instance.views.topLine.setVisibility(View.GONE);
			instance.views.detailText.setVisibility(View.VISIBLE);
		}
	}
}
