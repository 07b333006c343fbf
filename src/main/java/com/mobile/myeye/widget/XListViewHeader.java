package com.mobile.myeye.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lib.FunSDK;

/**
 * Pull-to-refresh header of the pull lists: its visible height follows the finger, and it shows
 * a hint or, while refreshing, a progress bar.
 */
public class XListViewHeader extends LinearLayout {
	public static final int STATE_NORMAL = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_REFRESHING = 2;

	public LinearLayout content;
	public ProgressBar progressBar;
	public TextView hintText;
	public int state = STATE_NORMAL;

	public XListViewHeader(Context context) {
		this(context, null);
	}

	public XListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.BOTTOM);
		content = new LinearLayout(context);
		content.setGravity(Gravity.CENTER);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				getResources().getDisplayMetrics());
		content.setPadding(0, pad, 0, pad);
		progressBar = new ProgressBar(context);
		progressBar.setVisibility(View.GONE);
		content.addView(progressBar, new LayoutParams(pad * 2, pad * 2));
		hintText = new TextView(context);
		hintText.setPadding(pad, 0, 0, 0);
		content.addView(hintText);
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setLayoutParams(new android.widget.AbsListView.LayoutParams(
				LayoutParams.MATCH_PARENT, 0));
		setState(STATE_NORMAL);
	}

	/** Height of the header when fully shown. */
	public int getContentHeight() {
		content.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return content.getMeasuredHeight();
	}

	public int getVisibleHeight() {
		return getLayoutParams().height;
	}

	public void setVisibleHeight(int height) {
		android.view.ViewGroup.LayoutParams lp = getLayoutParams();
		lp.height = Math.max(0, height);
		setLayoutParams(lp);
	}

	/** 0 = pull to refresh, 1 = release to refresh, 2 = refreshing. */
	public void setState(int state) {
		this.state = state;
		progressBar.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
		if (state == STATE_READY) {
			hintText.setText(FunSDK.TS("xlistview_header_hint_ready"));
		} else if (state == STATE_REFRESHING) {
			hintText.setText(FunSDK.TS("xlistview_header_hint_loading"));
		} else {
			hintText.setText(FunSDK.TS("xlistview_header_hint_normal"));
		}
	}

	/**
	 * A finger move of deltaY while the list shows its top: the header grows or shrinks with it.
	 * False when there is nothing to pull (header hidden and the finger going up).
	 */
	public boolean pull(float deltaY) {
		if (getVisibleHeight() <= 0 && deltaY <= 0) {
			return false;
		}
		setVisibleHeight(getVisibleHeight() + (int) (deltaY / 1.8f));
		setState(getVisibleHeight() > getContentHeight() ? STATE_READY : STATE_NORMAL);
		return true;
	}

	/**
	 * The finger is lifted from a pulled header: true when it was pulled past its content, and the
	 * header then shows the refresh; otherwise it hides again.
	 */
	public boolean release() {
		if (getVisibleHeight() > getContentHeight()) {
			setState(STATE_REFRESHING);
			setVisibleHeight(getContentHeight());
			return true;
		}
		setVisibleHeight(0);
		return false;
	}
}
