/*
 * Builds a title bar entirely in code: a back label pinned left, a single-line title centred in
 * the bar, a text button pinned right and an icon button placed just left of it. Each button's
 * click handler reads its listener field at click time and does nothing while it is null, so
 * listeners may be set in any order after construction. Setting a right-side listener also shows
 * or hides that button, and onMeasure supplies a fixed 48dp height when the parent gives none
 * exactly.
 */
package com.ui.controls;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Title bar: a back button on the left, the title in the middle, and on the right a text button
 * and an icon button (both hidden until a listener is set).
 */
public class XTitleBar extends RelativeLayout {
	public TextView leftBtn;
	public TextView titleView;
	public TextView rightTv;
	public ImageView rightIv;
	public OnLeftClickListener leftClickListener;
	public OnRightTextClickListener rightTextClickListener;
	public OnRightIconClickListener rightIconClickListener;

	public XTitleBar(Context context) {
		this(context, null);
	}

	public XTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// One horizontal padding, 12dp converted to pixels, is shared by the back, text and icon
		// buttons.
		int pad = dpToPx(12);

		leftBtn = new TextView(context);
		leftBtn.setText("<");
		leftBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		leftBtn.setTextColor(Color.WHITE);
		leftBtn.setGravity(Gravity.CENTER);
		leftBtn.setPadding(pad, 0, pad, 0);
		leftBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (leftClickListener != null) {
					leftClickListener.onLeftClick();
				}
			}
		});
		// Every child is MATCH_PARENT in height, which is why onMeasure must pin the bar's own
		// height.
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		lp.addRule(ALIGN_PARENT_LEFT);
		addView(leftBtn, lp);

		titleView = new TextView(context);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleView.setTextColor(Color.WHITE);
		titleView.setSingleLine(true);
		titleView.setGravity(Gravity.CENTER);
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		lp.addRule(CENTER_IN_PARENT);
		addView(titleView, lp);

		rightTv = new TextView(context);
		rightTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		rightTv.setTextColor(Color.WHITE);
		rightTv.setGravity(Gravity.CENTER);
		rightTv.setPadding(pad, 0, pad, 0);
		rightTv.setVisibility(View.GONE);
		// A generated id lets the icon button's LEFT_OF rule refer to this view.
		rightTv.setId(View.generateViewId());
		rightTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rightTextClickListener != null) {
					rightTextClickListener.onRightTextClick();
				}
			}
		});
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		lp.addRule(ALIGN_PARENT_RIGHT);
		addView(rightTv, lp);

		rightIv = new ImageView(context);
		rightIv.setPadding(pad, 0, pad, 0);
		rightIv.setVisibility(View.GONE);
		rightIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rightIconClickListener != null) {
					rightIconClickListener.onRightIconClick();
				}
			}
		});
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		lp.addRule(LEFT_OF, rightTv.getId());
		// When rightTv is GONE, RelativeLayout aligns the icon to the parent's right edge instead,
		// so the icon moves into the corner rather than leaving a gap.
		lp.alignWithParent = true;
		addView(rightIv, lp);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Its parts fill its height, so a bar not given one is one row (48dp) high, not all the room offered.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(dpToPx(48), MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * The int cast drops the fraction: 12dp at a density of 2.625 gives 31.5, returned as 31.
	 */
	public final int dpToPx(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	public void setTitleText(String title) {
		titleView.setText(title);
	}

	/**
	 * The back button stays visible even with no listener; a tap then does nothing.
	 */
	public void setLeftClick(OnLeftClickListener listener) {
		leftClickListener = listener;
	}

	public void setRightTvClick(OnRightTextClickListener listener) {
		rightTextClickListener = listener;
		// A null listener hides the button again, so its visibility follows whether a listener is
		// set.
		rightTv.setVisibility(listener != null ? View.VISIBLE : View.GONE);
	}

	public void setRightIvClick(OnRightIconClickListener listener) {
		rightIconClickListener = listener;
		rightIv.setVisibility(listener != null ? View.VISIBLE : View.GONE);
	}

	public interface OnLeftClickListener {
		void onLeftClick();
	}

	public interface OnRightTextClickListener {
		void onRightTextClick();
	}

	public interface OnRightIconClickListener {
		void onRightIconClick();
	}
}
