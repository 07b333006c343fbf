/*
 * Shows adapter items side by side and scrolls them by laying the children out again rather than
 * by scrolling the view. Gestures only change the target position nextX (by drag distance or a
 * Scroller fling) and request layout; onLayout clamps it to 0..maxX, removes children that left
 * the screen into a reuse queue, adds new ones on either side, and places them all from
 * displayOffset, moved by currentX minus nextX. maxX stays Integer.MAX_VALUE until the last item
 * has been added. While a fling runs onLayout keeps posting layouts, and dispatchTouchEvent waits
 * for the Scroller to finish before finishScroll snaps and reports the end.
 */
package com.mobile.myeye.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

/**
 * List laid out from left to right; it is dragged and flung sideways, reuses the views that
 * leave the screen, and tells its OnScrollListener when a drag starts, while it moves and when
 * it has stopped.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	public ListAdapter adapter;
	/** Index of the item just left of the first child. */
	public int leftViewIndex = -1;
	/** Index of the item just right of the last child. */
	public int rightViewIndex = 0;
	/**
	 * Scroll position applied by the last layout, in px from the start of the list.
	 */
	public int currentX;
	/**
	 * Scroll position wanted at the next layout; gestures and scrollToOffset set it, onLayout
	 * applies it.
	 */
	public int nextX;
	/**
	 * Largest scroll position; left unbounded until fillListRight adds the last item.
	 */
	public int maxX = Integer.MAX_VALUE;
	/** Left edge of the first child. */
	public int displayOffset = 0;
	public Scroller scroller;
	public GestureDetector gestureDetector;
	/**
	 * Views taken off screen, passed back to the adapter as the view to reuse; poll gives null
	 * when the queue is empty, so the adapter then gets no view to reuse.
	 */
	public Queue<View> removedViews = new LinkedList<View>();
	public boolean dataChanged = false;
	/**
	 * True from the first drag movement until finishScroll; a fling alone does not set it.
	 */
	public boolean scrolling = false;
	/** Pixels of one scroll step; a scroll that ends is snapped to a whole step (0: no snap). */
	public float scrollParameter = 0;
	public OnScrollListener onScrollListener;

	public DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Leaves the rebuild to the next onLayout, which keeps the scroll position.
			dataChanged = true;
			invalidate();
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			// Invalidated data also drops the scroll position, unlike onChanged.
			reset();
			invalidate();
			requestLayout();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A new touch stops a running fling.
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Keeps a scrolling parent from taking over the gesture once a drag starts.
				getParent().requestDisallowInterceptTouchEvent(true);
				if (!scrolling) {
					scrolling = true;
					if (onScrollListener != null) {
						onScrollListener.onScrollStarted();
					}
				}
				// distanceX is the old minus the new finger x, so a leftward drag raises nextX and
				// brings later items in.
				nextX += (int) distanceX;
				requestLayout();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Velocity is negated because a leftward fling has negative velocity but must
				// raise the position; the fling is bounded to 0..maxX.
				scroller.fling(nextX, 0, (int) -velocityX, 0, 0, maxX, 0, 0);
				requestLayout();
				return true;
			}
		});
	}

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public void setOnScrollListener(OnScrollListener listener) {
		onScrollListener = listener;
	}

	public void setScrollParameter(float scrollParameter) {
		this.scrollParameter = scrollParameter;
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The old adapter is unregistered so its changes no longer trigger layouts here.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataObserver);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		reset();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	public int getFirstVisiblePosition() {
		return leftViewIndex + 1;
	}

	@Override
	public int getLastVisiblePosition() {
		return rightViewIndex - 1;
	}

	/**
	 * Returns to the start of the list and drops every child; maxX is unknown again until the last
	 * item is laid out.
	 */
	public final synchronized void reset() {
		leftViewIndex = -1;
		rightViewIndex = 0;
		displayOffset = 0;
		currentX = 0;
		nextX = 0;
		maxX = Integer.MAX_VALUE;
		scroller.forceFinished(true);
		removeAllViewsInLayout();
		requestLayout();
	}

	/** Scrolls so that x pixels of the list lie left of the view, without telling the listener. */
	public synchronized void scrollToOffset(int x) {
		// Stops any fling first, or the next layout would take its position instead; the value is
		// clamped to 0..maxX in onLayout.
		scroller.forceFinished(true);
		nextX = x;
		requestLayout();
	}

	/** Same as scrollToOffset. */
	public void scrollToX(int x) {
		scrollToOffset(x);
	}

	public final void addAndMeasureChild(View child, int viewPos) {
		LayoutParams params = child.getLayoutParams();
		// Without params a child wraps its width and fills the height.
		if (params == null) {
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		}
		addViewInLayout(child, viewPos, params, true);
		// Positive sizes are exact; WRAP_CONTENT and MATCH_PARENT are negative constants and
		// measure at most the list's own size.
		int heightSpec = params.height > 0
				? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST);
		int widthSpec = params.width > 0
				? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST);
		child.measure(widthSpec, heightSpec);
	}

	@Override
	public synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (adapter == null) {
			return;
		}
		if (dataChanged) {
			// Rebuilds from the first item but puts the old position back into nextX, so the list
			// refills and lands where it was.
			int oldX = currentX;
			dataChanged = false;
			leftViewIndex = -1;
			rightViewIndex = 0;
			displayOffset = 0;
			currentX = 0;
			maxX = Integer.MAX_VALUE;
			removeAllViewsInLayout();
			nextX = oldX;
		}
		// While a fling runs it supplies the position.
		if (scroller.computeScrollOffset()) {
			nextX = scroller.getCurrX();
		}
		// Clamping also ends a fling that reaches either end.
		if (nextX <= 0) {
			nextX = 0;
			scroller.forceFinished(true);
		}
		if (nextX >= maxX) {
			nextX = maxX;
			scroller.forceFinished(true);
		}
		// dx is how far the children move: e.g. currentX 100 and nextX 130 give dx -30, shifting
		// them 30 px left.
		int dx = currentX - nextX;
		// Removal comes first so its views are in the queue for the fill to reuse; positioning
		// comes last, once the set of children is final.
		removeNonVisibleItems(dx);
		fillList(dx);
		positionItems(dx);
		boolean moved = currentX != nextX;
		currentX = nextX;
		// onScrolling fires only for a drag that actually moved the list.
		if (moved && scrolling && onScrollListener != null) {
			onScrollListener.onScrolling();
		}
		// Each layout reads the next Scroller position, so layouts keep being posted until the
		// fling ends.
		if (!scroller.isFinished()) {
			post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});
		}
	}

	public final void fillList(int dx) {
		int edge = 0;
		// With no children both edges start at 0, so only the right fill adds views.
		View child = getChildAt(getChildCount() - 1);
		if (child != null) {
			edge = child.getRight();
		}
		fillListRight(edge, dx);
		edge = 0;
		child = getChildAt(0);
		if (child != null) {
			edge = child.getLeft();
		}
		fillListLeft(edge, dx);
	}

	public final void fillListRight(int rightEdge, int dx) {
		// Adds items while the right edge, after the move dx, is still inside the view.
		while (rightEdge + dx < getWidth() && rightViewIndex < adapter.getCount()) {
			View child = adapter.getView(rightViewIndex, removedViews.poll(), this);
			addAndMeasureChild(child, -1);
			rightEdge += child.getMeasuredWidth();
			if (rightViewIndex == adapter.getCount() - 1) {
				// Once the last item is placed, maxX is how far the list reaches past the view:
				// e.g. currentX 0, right edge 900 and width 600 give 300; it is never negative.
				maxX = Math.max(0, currentX + rightEdge - getWidth());
			}
			rightViewIndex++;
		}
	}

	public final void fillListLeft(int leftEdge, int dx) {
		// Adds earlier items while the moved left edge is right of 0, moving displayOffset left by
		// each width so positionItems puts them before the old first child.
		while (leftEdge + dx > 0 && leftViewIndex >= 0) {
			View child = adapter.getView(leftViewIndex, removedViews.poll(), this);
			addAndMeasureChild(child, 0);
			leftEdge -= child.getMeasuredWidth();
			leftViewIndex--;
			displayOffset -= child.getMeasuredWidth();
		}
	}

	public final void removeNonVisibleItems(int dx) {
		View child = getChildAt(0);
		// Drops children whose right edge will be at or left of 0; displayOffset moves right by
		// each width so the next child keeps its place.
		while (child != null && child.getRight() + dx <= 0) {
			displayOffset += child.getMeasuredWidth();
			removedViews.offer(child);
			removeViewInLayout(child);
			leftViewIndex++;
			child = getChildAt(0);
		}
		child = getChildAt(getChildCount() - 1);
		// Drops children whose left edge will be at or past the right side; these do not change
		// displayOffset.
		while (child != null && child.getLeft() + dx >= getWidth()) {
			removedViews.offer(child);
			removeViewInLayout(child);
			rightViewIndex--;
			child = getChildAt(getChildCount() - 1);
		}
	}

	public final void positionItems(int dx) {
		if (getChildCount() > 0) {
			// The move is applied only here; the remove and fill loops just compared edges with dx
			// added.
			displayOffset += dx;
			int left = displayOffset;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				int width = child.getMeasuredWidth();
				// Children are laid end to end from the top, each at its measured size.
				child.layout(left, 0, left + width, child.getMeasuredHeight());
				left += width;
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Children get the event first and the detector always sees it too, so a drag that starts
		// on a child still scrolls.
		boolean handled = super.dispatchTouchEvent(ev);
		handled |= gestureDetector.onTouchEvent(ev);
		int action = ev.getAction();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scrolling) {
			if (scroller.isFinished()) {
				finishScroll();
			} else {
				// A fling is running: report the end once it stops.
				post(new Runnable() {
					@Override
					public void run() {
						if (scroller.isFinished()) {
							finishScroll();
						} else {
							// Checks again on a later pass of the message loop until the Scroller
							// has finished.
							post(this);
						}
					}
				});
			}
		}
		return handled;
	}

	/** Snaps to a whole scroll step and tells the listener the scroll has ended. */
	public final void finishScroll() {
		// Returns early when no drag scroll is active, so the listener hears one end for each
		// start.
		if (!scrolling) {
			return;
		}
		if (scrollParameter > 0) {
			// Rounds to the nearest multiple of the step: e.g. step 120 and nextX 250 give 250/120
			// ≈ 2.08, rounded to 2, so 240.
			nextX = Math.round(Math.round(nextX / scrollParameter) * scrollParameter);
			requestLayout();
		}
		scrolling = false;
		if (onScrollListener != null) {
			onScrollListener.onScrollFinished();
		}
	}

	/**
	 * onScrollStarted and onScrollFinished come in pairs around a drag, with onScrolling after
	 * each layout that moved the list.
	 */
	public interface OnScrollListener {
		void onScrollStarted();

		void onScrolling();

		void onScrollFinished();
	}
}
