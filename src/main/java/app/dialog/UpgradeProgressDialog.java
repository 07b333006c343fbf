package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lib.FunSDK;
import com.taba.cctvpro.R;

/**
 * Firmware upgrade box: a progress part (step text, bar and percent), a result part shown once
 * the upgrade is done, a failed state, and a close (left, id left_btn) and an action (right, id
 * right_btn) button that both go to one click listener.
 */
public class UpgradeProgressDialog extends Dialog {
	public LinearLayout progressLayout;
	public TextView stepText;
	public ProgressBar progressBar;
	public TextView percentText;
	public TextView resultText;
	public Button leftButton;
	public Button rightButton;
	public boolean upgradeFinished = false;
	public int layoutWidth = LinearLayout.LayoutParams.WRAP_CONTENT;
	public int layoutHeight = LinearLayout.LayoutParams.WRAP_CONTENT;

	public UpgradeProgressDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
				context.getResources().getDisplayMetrics());

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER);
		root.setPadding(pad, pad, pad, pad);
		root.setBackgroundColor(Color.WHITE);

		progressLayout = new LinearLayout(context);
		progressLayout.setOrientation(LinearLayout.VERTICAL);
		stepText = new TextView(context);
		stepText.setGravity(Gravity.CENTER);
		progressLayout.addView(stepText);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setMax(100);
		progressLayout.addView(progressBar, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		percentText = new TextView(context);
		percentText.setGravity(Gravity.CENTER);
		progressLayout.addView(percentText);
		root.addView(progressLayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		resultText = new TextView(context);
		resultText.setGravity(Gravity.CENTER);
		resultText.setVisibility(View.GONE);
		root.addView(resultText);

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		buttons.setPadding(0, pad, 0, 0);
		leftButton = new Button(context);
		leftButton.setId(R.id.left_btn);
		leftButton.setText(FunSDK.TS("Cancel"));
		rightButton = new Button(context);
		rightButton.setId(R.id.right_btn);
		rightButton.setText(FunSDK.TS("TR_retry"));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		buttons.addView(leftButton, lp);
		buttons.addView(rightButton, new LinearLayout.LayoutParams(lp));
		root.addView(buttons, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		setContentView(root);
	}

	public void setOnButtonClickListener(View.OnClickListener listener) {
		leftButton.setOnClickListener(listener);
		rightButton.setOnClickListener(listener);
	}

	/** Size of the box in px. */
	public void setLayoutSize(int width, int height) {
		layoutWidth = width;
		layoutHeight = height;
		refreshLayout();
	}

	/** Applies the size set with setLayoutSize to the window again. */
	public void refreshLayout() {
		if (getWindow() != null) {
			getWindow().setLayout(layoutWidth, layoutHeight);
		}
	}

	/** Step text and percent (0 - 100). */
	public void setProgress(String step, int percent) {
		stepText.setText(step);
		progressBar.setProgress(percent);
		percentText.setText(percent + "%");
	}

	public void resetProgress() {
		setProgress("", 0);
	}

	public void showProgressLayout() {
		progressLayout.setVisibility(View.VISIBLE);
		resultText.setVisibility(View.GONE);
	}

	public void hideProgressLayout() {
		progressLayout.setVisibility(View.GONE);
	}

	/** The upgrade is done: shows the result and marks the upgrade finished. */
	public void showResultLayout() {
		upgradeFinished = true;
		resultText.setText(FunSDK.TS("Upgrade_Successful"));
		resultText.setVisibility(View.VISIBLE);
	}

	public void showFailedState() {
		upgradeFinished = false;
		progressLayout.setVisibility(View.GONE);
		resultText.setText(FunSDK.TS("Upgrade_Failed"));
		resultText.setVisibility(View.VISIBLE);
	}

	/** Back to the state before the upgrade: not finished, progress part shown. */
	public void resetState() {
		upgradeFinished = false;
		showProgressLayout();
	}

	public boolean isUpgradeFinished() {
		return upgradeFinished;
	}

	/** Enables or disables the action (right) button. */
	public void setButtonEnabled(boolean enabled) {
		rightButton.setEnabled(enabled);
	}

	/** Text of the action (right) button. */
	public void setButtonText(String text) {
		rightButton.setText(text);
	}
}
