/*
 * Footer of a pull-up list that inflates its layout in initView and then adjusts the inner content
 * view. showContent and hideContent switch its height between wrap and zero, and the bottom margin
 * getter and setter read and move it. setState shows the ready hint, the progress bar or the
 * normal hint.
 */
package com.mobile.myeye.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lib.FunSDK;
import com.taba.cctvpro.R;

/**
 * 
 * 处理上拉加载更多布局
 * 
 */
public class XListViewFooter extends LinearLayout {
	// 关联的上下文
	public Context context;
	public View contentView;
	public View progressBar;
	public TextView hintText;

	public XListViewFooter(Context context) {
		super(context);
		initView(context);
	}

	public XListViewFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public void hideContent() {
		// Height 0 keeps the footer in the list while its content takes no space; the cast needs
		// the content view to carry LinearLayout params.
		LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
		lp.height = 0;
		contentView.setLayoutParams(lp);
	}

	public final void initView(Context context) {
		this.context = context;
		// Inflated without a parent, so the full-width, wrap-height params are set after adding
		// it.
		LinearLayout moreView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
		addView(moreView);
		moreView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		contentView = moreView.findViewById(R.id.xlistview_footer_content);
		progressBar = moreView.findViewById(R.id.xlistview_footer_progressbar);
		hintText = (TextView) moreView.findViewById(R.id.xlistview_footer_hint_textview);
	}

	public void showContent() {
		LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
		lp.height = LayoutParams.WRAP_CONTENT;
		contentView.setLayoutParams(lp);
	}

	public int getBottomMargin() {
		LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
		return lp.bottomMargin;
	}

	/**
	 * 设置底部边距
	 * 
	 * @param height
	 *            边距
	 */
	public void setBottomMargin(int height) {
		// Negative heights are ignored, so this method never sets a margin below zero.
		if (height < 0)
			return;

		LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
		lp.bottomMargin = height;
		contentView.setLayoutParams(lp);
	}

	/**
	 * 设置状态
	 * 
	 * @param state
	 *            {1=准备就绪|2=正在加载|其他=正常}
	 */
	public void setState(int state) {
		// Hint and progress bar both start hidden, then one is shown: 1 shows the ready hint, 2
		// shows the progress bar alone, and any other value shows the normal hint.
		hintText.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.INVISIBLE);
		hintText.setVisibility(View.INVISIBLE);
		if (state == 1) {
			hintText.setVisibility(View.VISIBLE);
			hintText.setText(FunSDK.TS("xlistview_footer_hint_ready"));
		} else if (state == 2) {
			progressBar.setVisibility(View.VISIBLE);
		} else {
			hintText.setVisibility(View.VISIBLE);
			hintText.setText(FunSDK.TS("xlistview_footer_hint_normal"));
		}
	}
}
