package com.mobile.myeye.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Filterable;

import com.mobile.myeye.widget.XListViewFooter;
import com.mobile.myeye.widget.XListViewHeader;

/**
 * ExpandableListView with pull-down-to-refresh, an optional "load more" footer and an optional
 * search box on top that filters a Filterable adapter.
 */
public class MyExpandableListView extends ExpandableListView {
	public XListViewHeader header;
	public XListViewFooter footer;
	public EditText searchView;
	public ExpandableListAdapter listAdapter;
	public OnRefreshListener onRefreshListener;
	public RefreshListener refreshListener;
	public boolean pullRefreshEnable = true;
	public boolean pullLoadEnable = false;
	public boolean refreshing = false;
	public boolean loading = false;
	public float lastY = -1;

	public MyExpandableListView(Context context) {
		this(context, null);
	}

	public MyExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new XListViewHeader(context);
		addHeaderView(header, null, false);
		searchView = new EditText(context);
		searchView.setSingleLine(true);
		searchView.setVisibility(View.GONE);
		searchView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (listAdapter instanceof Filterable) {
					((Filterable) listAdapter).getFilter().filter(s);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		addHeaderView(searchView, null, false);
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		listAdapter = adapter;
		super.setAdapter(adapter);
	}

	public void setSearchViewVisible(boolean visible) {
		searchView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setXListViewListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	public void setXListViewListener(RefreshListener listener) {
		refreshListener = listener;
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

	/** Ends the refresh, hides the header and tells the listener. */
	public void stopRefresh() {
		refreshing = false;
		header.setState(XListViewHeader.STATE_NORMAL);
		header.setVisibleHeight(0);
		if (onRefreshListener != null) {
			onRefreshListener.onRefreshComplete();
		}
	}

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
		if (onRefreshListener != null) {
			onRefreshListener.onPullLoad();
		}
		if (refreshListener != null) {
			refreshListener.onLoadMore();
		}
	}

	public void startRefresh() {
		refreshing = true;
		header.setState(XListViewHeader.STATE_REFRESHING);
		header.setVisibleHeight(header.getContentHeight());
		if (onRefreshListener != null) {
			onRefreshListener.onPullRefresh();
		}
		if (refreshListener != null) {
			refreshListener.onRefresh();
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
					startRefresh();
				}
				if (pullLoadEnable && footer != null && getLastVisiblePosition() == getCount() - 1) {
					startLoadMore();
				}
				break;
		}
		return super.onTouchEvent(ev);
	}

	/** Pull listener with the pull-named callbacks. */
	public interface OnRefreshListener {
		void onPullRefresh();

		void onPullLoad();

		/** Called by stopRefresh(). */
		void onRefreshComplete();
	}

	/** Same listener under the refresh/load-more names. */
	public interface RefreshListener {
		void onRefresh();

		void onLoadMore();
	}

	/** Same as OnRefreshListener. */
	public interface OnRefreshListener2 extends OnRefreshListener {
	}

	/** Scroll callback of the list's children. */
	public interface OnChildScrollListener extends AbsListView.OnScrollListener {
	}
}
