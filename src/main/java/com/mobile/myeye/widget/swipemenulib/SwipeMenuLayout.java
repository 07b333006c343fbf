/*
 * Lays out its visible children left to right: the first at exactly the row's width, the rest
 * after it beyond the right edge, with their widths summed into menuWidth. A drag moves scrollX
 * between 0 (menu hidden) and menuWidth (menu fully shown). On release, the Scroller animates to
 * whichever end is nearer, and computeScroll steps it frame by frame. onInterceptTouchEvent takes
 * a gesture from the children only after the finger has moved horizontally more than the touch
 * slop.
 */
package com.mobile.myeye.widget.swipemenulib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Row that shows its first child across the full width and lays the other children (the menu
 * buttons) to its right. Swiping left reveals the menu; swiping right or calling smoothClose()
 * hides it again.
 */
public class SwipeMenuLayout extends ViewGroup {
	public Scroller scroller;
	public int touchSlop;
	public float downX;
	public float lastX;
	public boolean dragging;
	public int menuWidth;

	public SwipeMenuLayout(Context context) {
		this(context, null);
	}

	public SwipeMenuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = 0;
		// Reset on every measure pass so the menu width is recomputed rather than added to the
		// previous total.
		menuWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			if (i == 0) {
				measureChild(child, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
			} else {
				// Menu children may be at most the row's width; their summed widths become the
				// scroll limit.
				measureChild(child, MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), heightMeasureSpec);
				menuWidth += child.getMeasuredWidth();
			}
			height = Math.max(height, child.getMeasuredHeight());
		}
		// The row is as tall as its tallest visible child, resolved against the parent's height
		// spec.
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = 0;
		int height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			// Every child is stretched to the full row height, whatever height it measured.
			child.layout(left, 0, left + child.getMeasuredWidth(), height);
			left += child.getMeasuredWidth();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = lastX = ev.getX();
				dragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (Math.abs(ev.getX() - downX) > touchSlop) {
					dragging = true;
					// Once a horizontal drag starts, the parent is stopped from intercepting the
					// rest of the gesture, for example as a list scroll.
					getParent().requestDisallowInterceptTouchEvent(true);
					return true;
				}
				break;
			default:
				break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = lastX = ev.getX();
				return true;
			case MotionEvent.ACTION_MOVE:
				// A finger moving left adds to the scroll, revealing more menu, and the result is
				// clamped to 0..menuWidth; for example, scrollX 40 with lastX 200 and x 170 gives
				// 70.
				int x = getScrollX() + (int) (lastX - ev.getX());
				scrollTo(Math.max(0, Math.min(menuWidth, x)), 0);
				lastX = ev.getX();
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				// The nearer end wins: with menuWidth 200, a scroll of 120 expands fully, while 90
				// closes.
				if (getScrollX() > menuWidth / 2) {
					smoothExpand();
				} else {
					smoothClose();
				}
				return true;
			default:
				return super.onTouchEvent(ev);
		}
	}

	/** Scrolls the menu fully into view. */
	public void smoothExpand() {
		scroller.startScroll(getScrollX(), 0, menuWidth - getScrollX(), 0);
		invalidate();
	}

	/** Scrolls the menu back out of view. */
	public void smoothClose() {
		scroller.startScroll(getScrollX(), 0, -getScrollX(), 0);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// Each frame advances the Scroller and schedules the next frame until the animation
		// reports it is finished.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			invalidate();
		}
	}
}
