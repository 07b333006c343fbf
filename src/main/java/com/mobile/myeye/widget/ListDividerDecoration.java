/*
 * Reserves a strip of size pixels after each list item in getItemOffsets and paints a rectangle
 * into that same strip in onDraw. The two overrides therefore have to agree on orientation and
 * size. The strip goes below each item for VERTICAL and to its right for any other orientation
 * value.
 */
package com.mobile.myeye.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Thin divider line between the items of a RecyclerView list.
 */
public class ListDividerDecoration extends RecyclerView.ItemDecoration {
	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	public int orientation;
	public int size;
	public Paint paint = new Paint();

	/**
	 * @param orientation VERTICAL (1) for a list running down (lines under the items),
	 *                    HORIZONTAL (0) for one running across (lines right of the items)
	 */
	public ListDividerDecoration(Context context, int orientation) {
		this.orientation = orientation;
		// Screen density is truncated to an int and kept at least 1, so density 2.75 gives 2 px
		// and 0.75 gives 1 px.
		size = Math.max(1, (int) context.getResources().getDisplayMetrics().density);
		paint.setColor(0xFFE5E5E5);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		if (orientation == VERTICAL) {
			// Only a bottom offset is set, so every item gets the gap, including the last one.
			outRect.set(0, 0, 0, size);
		} else {
			outRect.set(0, 0, size, 0);
		}
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
			if (orientation == VERTICAL) {
				// The line starts at the child's bottom margin edge plus its current translation,
				// so it follows items that are moving during animations.
				int top = child.getBottom() + lp.bottomMargin + Math.round(child.getTranslationY());
				c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(),
						top + size, paint);
			} else {
				int left = child.getRight() + lp.rightMargin + Math.round(child.getTranslationX());
				c.drawRect(left, parent.getPaddingTop(), left + size,
						parent.getHeight() - parent.getPaddingBottom(), paint);
			}
		}
	}
}
