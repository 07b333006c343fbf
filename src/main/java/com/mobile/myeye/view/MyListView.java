package com.mobile.myeye.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.mobile.myeye.widget.XListViewFooter;
import com.mobile.myeye.widget.XListViewHeader;

/**
 * ListView with pull-down-to-refresh and, when enabled, a "load more" footer.
 */
public class MyListView extends ListView {
	public XListViewHeader header;
	public XListViewFooter footer;
	public OnXListViewListener listener;
	public boolean pullRefreshEnable = true;
	public boolean pullLoadEnable = false;
	public boolean refreshing = false;
	public boolean loading = false;
	public float lastY = -1;

	public MyListView(Context context) {
		this(context, null);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new XListViewHeader(context);
		addHeaderView(header, null, false);
	}

	public void setXListViewListener(OnXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		if (!enable) {
			header.setVisibleHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		if (enable) {
			if (footer == null) {
				footer = new XListViewFooter(getContext());
				footer.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						startLoadMore();
					}
				});
				addFooterView(footer, null, false);
			}
			footer.showContent();
			footer.setState(0);
		} else if (footer != null) {
			footer.hideContent();
		}
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	/** Ends the refresh and hides the header. */
	public void stopRefresh() {
		refreshing = false;
		header.setState(XListViewHeader.STATE_NORMAL);
		header.setVisibleHeight(0);
	}

	/** Ends a "load more" and puts the footer back to normal. */
	public void stopLoadMore() {
		loading = false;
		if (footer != null) {
			footer.setState(0);
		}
	}

	public void startLoadMore() {
		if (!pullLoadEnable || loading) {
			return;
		}
		loading = true;
		footer.setState(2);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				float deltaY = ev.getRawY() - lastY;
				lastY = ev.getRawY();
				if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0 && header.pull(deltaY)) {
					setSelection(0);
					return true;
				}
				break;
			default:
				lastY = -1;
				if (pullRefreshEnable && !refreshing && header.getVisibleHeight() > 0 && header.release()) {
					refreshing = true;
					if (listener != null) {
						listener.onRefresh();
					}
				}
				if (pullLoadEnable && footer != null && getLastVisiblePosition() == getCount() - 1) {
					startLoadMore();
				}
				break;
		}
		return super.onTouchEvent(ev);
	}

	public interface OnXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
