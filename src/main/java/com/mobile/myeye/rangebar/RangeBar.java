package com.mobile.myeye.rangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Bar with tick positions 0..tickCount-1 and two pins; dragging a pin snaps it to a tick and
 * reports both pin indexes. The left pin never passes the right one.
 */
public class RangeBar extends View {
	public int tickCount = 31;
	public int leftIndex = 0;
	public int rightIndex = 30;
	/** 0 none, 1 left, 2 right: the pin being dragged. */
	public int dragging = 0;
	public float pinRadius;
	public Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public Paint pinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public OnRangeBarChangeListener listener;

	public RangeBar(Context context) {
		this(context, null);
	}

	public RangeBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		float dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
				getResources().getDisplayMetrics());
		pinRadius = 10 * dp;
		barPaint.setColor(Color.LTGRAY);
		barPaint.setStrokeWidth(2 * dp);
		rangePaint.setColor(0xFF2B90F5);
		rangePaint.setStrokeWidth(4 * dp);
		pinPaint.setColor(0xFF2B90F5);
	}

	public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		invalidate();
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = (int) (pinRadius * 4) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	public final float left() {
		return getPaddingLeft() + pinRadius;
	}

	public final float tickWidth() {
		float length = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * pinRadius;
		return tickCount > 1 ? length / (tickCount - 1) : 0;
	}

	public final float xOf(int index) {
		return left() + index * tickWidth();
	}

	public final int indexOf(float x) {
		float w = tickWidth();
		int index = w > 0 ? Math.round((x - left()) / w) : 0;
		return Math.max(0, Math.min(tickCount - 1, index));
	}

	@Override
	public void onDraw(Canvas canvas) {
		float y = getHeight() / 2f;
		canvas.drawLine(xOf(0), y, xOf(tickCount - 1), y, barPaint);
		int color = isEnabled() ? 0xFF2B90F5 : Color.GRAY;
		rangePaint.setColor(color);
		pinPaint.setColor(color);
		canvas.drawLine(xOf(leftIndex), y, xOf(rightIndex), y, rangePaint);
		canvas.drawCircle(xOf(leftIndex), y, pinRadius, pinPaint);
		canvas.drawCircle(xOf(rightIndex), y, pinRadius, pinPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		float x = event.getX();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The nearer pin is taken; on a tie the one that can move toward the touch.
				float dl = Math.abs(x - xOf(leftIndex));
				float dr = Math.abs(x - xOf(rightIndex));
				dragging = dl < dr || (dl == dr && x < xOf(leftIndex)) ? 1 : 2;
				getParent().requestDisallowInterceptTouchEvent(true);
				movePin(x);
				return true;
			case MotionEvent.ACTION_MOVE:
				movePin(x);
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragging = 0;
				return true;
			default:
				return super.onTouchEvent(event);
		}
	}

	public final void movePin(float x) {
		int index = indexOf(x);
		int oldLeft = leftIndex;
		int oldRight = rightIndex;
		if (dragging == 1) {
			leftIndex = Math.min(index, rightIndex);
		} else if (dragging == 2) {
			rightIndex = Math.max(index, leftIndex);
		}
		if (oldLeft != leftIndex || oldRight != rightIndex) {
			invalidate();
			if (listener != null) {
				listener.onRangeChanged(this, leftIndex, rightIndex, String.valueOf(leftIndex),
						String.valueOf(rightIndex));
			}
		}
	}

	public interface OnRangeBarChangeListener {
		void onRangeChanged(RangeBar rangeBar, int leftPinIndex, int rightPinIndex,
				String leftPinValue, String rightPinValue);
	}
}
