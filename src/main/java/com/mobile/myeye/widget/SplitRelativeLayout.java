package com.mobile.myeye.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Layer over a picture that the device splits into a grid of channels. A double tap on a cell
 * asks for that channel alone; a double tap while one channel is shown asks for the grid again.
 * The grid lines are drawn while the grid is shown.
 */
public class SplitRelativeLayout extends RelativeLayout {
	public int wndCount = 1;
	/** The device mixes one extra picture into the split (kept as told by setWndCount). */
	public boolean mixed = false;
	public boolean isSingleWnd = false;
	public int selectedIndex = 0;
	public SimpleGestureListener gestureListener;
	public GestureDetector detector;
	public Paint linePaint = new Paint();

	public SplitRelativeLayout(Context context) {
		this(context, null);
	}

	public SplitRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		linePaint.setColor(0x80FFFFFF);
		linePaint.setStrokeWidth(2);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (isSingleWnd) {
					isSingleWnd = false;
				} else {
					selectedIndex = cellAt(e.getX(), e.getY());
					isSingleWnd = true;
				}
				invalidate();
				if (gestureListener != null) {
					gestureListener.onSplitWndSelect(isSingleWnd, selectedIndex);
				}
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (gestureListener != null) {
					gestureListener.OnChannelSelected(isSingleWnd ? selectedIndex : cellAt(e.getX(), e.getY()));
				}
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// A swipe to the left pages to the next channels (1), to the right to the previous (0).
				if (gestureListener != null && Math.abs(velocityX) > Math.abs(velocityY)) {
					gestureListener.switchSplitChannel(velocityX < 0 ? 1 : 0, selectedIndex);
				}
				return true;
			}
		});
	}

	/** Number of columns (and rows) of the grid: 4 windows make 2x2, 9 make 3x3. */
	public final int columns() {
		return Math.max(1, (int) Math.ceil(Math.sqrt(wndCount)));
	}

	public final int cellAt(float x, float y) {
		int cols = columns();
		int col = Math.min(cols - 1, (int) (x * cols / Math.max(1, getWidth())));
		int row = Math.min(cols - 1, (int) (y * cols / Math.max(1, getHeight())));
		return row * cols + col;
	}

	public void setWndCount(int count, boolean mixed) {
		wndCount = count;
		this.mixed = mixed;
		invalidate();
	}

	public void setSimpleGestureLs(SimpleGestureListener listener) {
		gestureListener = listener;
	}

	public boolean isSingleWnd() {
		return isSingleWnd;
	}

	public void setmIsSingleWnd(boolean single) {
		isSingleWnd = single;
		invalidate();
	}

	/**
	 * Undoes the last double tap when its request was not carried out: back true keeps the
	 * single channel shown, false keeps the grid.
	 */
	public void setDoubleClickBack(boolean back) {
		isSingleWnd = back;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event) || super.onTouchEvent(event);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isSingleWnd) {
			return;
		}
		int cols = columns();
		for (int i = 1; i < cols; i++) {
			float x = getWidth() * i / (float) cols;
			float y = getHeight() * i / (float) cols;
			canvas.drawLine(x, 0, x, getHeight(), linePaint);
			canvas.drawLine(0, y, getWidth(), y, linePaint);
		}
	}

	public interface SimpleGestureListener {
		/**
		 * @param isSingle  true: show the channel alone, false: show the grid
		 * @param channelId index of the cell double-tapped (or last chosen)
		 */
		void onSplitWndSelect(boolean isSingle, int channelId);

		/** num 0 pages to the previous channels, 1 to the next. */
		void switchSplitChannel(int num, int currentIndex);

		/** A single tap on a cell (or on the channel shown alone). */
		void OnChannelSelected(int pos);
	}
}
