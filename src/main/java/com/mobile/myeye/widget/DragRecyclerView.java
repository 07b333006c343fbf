/*
 * A RecyclerView with an attached ItemTouchHelper, so items can be long-pressed and dragged; moves
 * are reported to OnItemDragListener, whose answer tells the helper whether the reorder happened.
 * Only the attribute-taking constructors attach the helper; the single-argument one leaves drag
 * off. ItemDragCallback derives the allowed directions from the layout manager. It marks dragging
 * and blocks parent interception when long-press drag is queried, and on release clears that state
 * and refreshes the whole adapter a second later.
 */
package com.mobile.myeye.widget;

import android.content.Context;
import android.os.Vibrator;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class DragRecyclerView extends RecyclerView {

	/**
	 * Set true by isLongPressDragEnabled and cleared in onSelectedChanged when the held item is
	 * let go.
	 */
	public boolean dragging;
	public ItemDragCallback dragCallback;
	public OnItemDragListener listener;

	public DragRecyclerView(Context context) {
		super(context);
	}

	public DragRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDragHelper();
	}

	public DragRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initDragHelper();
	}

	public final void initDragHelper() {
		dragCallback = new ItemDragCallback();
		ItemTouchHelper helper = new ItemTouchHelperWrapper(dragCallback);
		helper.attachToRecyclerView(this);
	}

	/**
	 * Only keeps a reference to its callback and otherwise behaves as ItemTouchHelper.
	 */
	public class ItemTouchHelperWrapper extends ItemTouchHelper {

		public ItemTouchHelper.Callback callback;

		public ItemTouchHelperWrapper(ItemTouchHelper.Callback callback) {
			super(callback);
			this.callback = callback;
		}
	}

	/**
	 * An implementation of ItemTouchHelper.Callback that enables basic drag &
	 * drop.
	 */
	public class ItemDragCallback extends ItemTouchHelper.Callback {

		// 拖动是否可用
		public boolean dragEnabled = true;

		// 滑动消失是否可用
		public boolean swipeEnabled = true;

		@Override
		public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
			RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();

			// GridLayoutManager extends LinearLayoutManager, so it must be tested first; otherwise
			// grids would drag along one axis only.
			if (lm instanceof GridLayoutManager) {
				final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN
						| ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
				final int swipeFlags = 0;
				return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
			} else if (lm instanceof LinearLayoutManager) {
				final int linearLayoutOrientation = ((LinearLayoutManager) lm)
						.getOrientation();

				final int dragFlags;

				if (linearLayoutOrientation == RecyclerView.HORIZONTAL) {
					dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
				} else if (linearLayoutOrientation == RecyclerView.VERTICAL) {
					dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
				} else {
					dragFlags = 0;
				}

				final int swipeFlags = 0;
				return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);

			}

			// Any other layout manager gets no movement flags, which disables both drag and swipe.
			return 0;
		}

		@Override
		public boolean isLongPressDragEnabled() {
			boolean result = dragEnabled;
			// The vibration and the parent interception block happen each time the helper asks
			// this question while drag is enabled.
			if (dragEnabled) {
				// 抖动提示模式下长按，ScrollView上下滑动问题的解决方法
				dragging = true;
				// Stops an enclosing scroll container from taking the gesture while an item is
				// held.
				getParent().requestDisallowInterceptTouchEvent(dragging);
				Vibrator vibrator = (Vibrator) getContext().getSystemService(
						Context.VIBRATOR_SERVICE);
				vibrator.vibrate(70);
			}
			return result;
		}

		@Override
		public boolean isItemViewSwipeEnabled() {
			return swipeEnabled;
		}

		/**
		 * Called when ItemTouchHelper wants to move the dragged item from its
		 * old position to the new position.
		 *
		 * @param viewHolder   The ViewHolder which is being dragged by the
		 *                     user.
		 * @param target       The ViewHolder over which the currently active
		 *                     item is being dragged.
		 * @return True if the {@code viewHolder} has been moved to the adapter
		 *         position of {@code target}.
		 */
		@Override
		public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
			if (listener != null) {
				// Passes the adapter positions of the dragged and target items. The listener must
				// do the reorder and return true, and with no listener every move is refused.
				return listener.onMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
			}
			return false;
		}

		@Override
		public void onSwiped(RecyclerView.ViewHolder viewHolder, int actionState) {
			if (listener != null) {
				// A swipe is reported through onDragStart with the swiped item's position.
				listener.onDragStart(viewHolder.getAdapterPosition());
			}
		}

		@Override
		public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
			super.onSelectedChanged(viewHolder, actionState);
			// A null holder means the selection ended, by drop or cancel. The reset below runs
			// only when a listener is set.
			if (viewHolder == null) {
				// 选中的拖动cell被放开的回调
				if (listener != null) {
					dragging = false;
					getParent().requestDisallowInterceptTouchEvent(false);
					// Rebinds all items one second after release; skipped if the adapter has been
					// removed by then.
					postDelayed(new Runnable() {
						
						@Override
						public void run() {
							if(getAdapter() != null) {
								getAdapter().notifyDataSetChanged();
							}
						}
					}, 1000);
				}
			}
		}
	}

	public void setOnItemDragCallBackListener(OnItemDragListener listener) {
		this.listener = listener;
	}

	public interface OnItemDragListener {

		void onDragStart(int position);

		boolean onMove(int srcPosition, int targetPosition);
	}
}
