/*
 * Draws a centred 3x3 grid of dim squares and lights one at a time. startAnim resets the animator
 * and posts stepRunnable, which asks the animator for the next index out of nine, redraws, and
 * reposts itself after the animator's step delay; clearing running and removing the callback ends
 * that loop. Without an animator the runnable returns at once and no square lights.
 */
package com.ui.controls.rectloadingview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import ui.anim.RandomLoadingAnimator;

/**
 * Loading mark made of a 3x3 grid of squares; while it runs, one square after the other (in
 * the order the animator picks) is drawn bright.
 */
public class RectLoadingView extends View {
	public static final int ROWS = 3;

	public RandomLoadingAnimator animController;
	public int litIndex = -1;
	public boolean running = false;
	public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public Runnable stepRunnable = new Runnable() {
		@Override
		public void run() {
			if (!running || animController == null) {
				return;
			}
			litIndex = animController.nextIndex(ROWS * ROWS);
			invalidate();
			postDelayed(this, animController.getStepDelay());
		}
	};

	public RectLoadingView(Context context) {
		this(context, null);
	}

	public RectLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAnimController(RandomLoadingAnimator controller) {
		animController = controller;
	}

	/** Starts (or restarts) the animation. */
	public void startAnim() {
		// Removing a pending step first means a restart never leaves two self-reposting chains
		// running.
		removeCallbacks(stepRunnable);
		running = true;
		if (animController != null) {
			animController.reset();
		}
		post(stepRunnable);
	}

	public void stopAnim() {
		running = false;
		removeCallbacks(stepRunnable);
		// -1 matches no square, so the next draw shows all nine dim.
		litIndex = -1;
		invalidate();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		running = false;
		removeCallbacks(stepRunnable);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Cells come from the shorter side so the grid stays square and centred; a 300x150 view
		// gives cell 50, gap 6.25, left0 75, top0 0.
		float cell = Math.min(getWidth(), getHeight()) / (float) ROWS;
		float gap = cell / 8;
		float left0 = (getWidth() - cell * ROWS) / 2;
		float top0 = (getHeight() - cell * ROWS) / 2;
		for (int i = 0; i < ROWS * ROWS; i++) {
			paint.setColor(i == litIndex ? Color.WHITE : 0x66FFFFFF);
			// Squares are numbered row by row: index 5 is column 2 of row 1.
			float left = left0 + (i % ROWS) * cell;
			float top = top0 + (i / ROWS) * cell;
			canvas.drawRect(left + gap, top + gap, left + cell - gap, top + cell - gap, paint);
		}
	}
}
