package com.mobile.myeye.setting.faceentry.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Layer over the camera preview: a guide square in the middle (where the face must be) and the
 * frame of the face last found.
 */
public class SurfaceDrawView extends View {
	/** Side of the guide square as a part of the smaller view side. */
	public static final float BOUND_SCALE = 0.6f;

	public RectF faceRect;
	public RectF boundRect = new RectF();
	public Paint boundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public Paint facePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SurfaceDrawView(Context context) {
		this(context, null);
	}

	public SurfaceDrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
		boundPaint.setStyle(Paint.Style.STROKE);
		boundPaint.setStrokeWidth(4);
		boundPaint.setColor(Color.WHITE);
		facePaint.setStyle(Paint.Style.STROKE);
		facePaint.setStrokeWidth(4);
		facePaint.setColor(Color.GREEN);
	}

	/** The guide square, in view coordinates. */
	public RectF getFaceBoundRect() {
		float side = Math.min(getWidth(), getHeight()) * BOUND_SCALE;
		float left = (getWidth() - side) / 2;
		float top = (getHeight() - side) / 2;
		boundRect.set(left, top, left + side, top + side);
		return boundRect;
	}

	/** Shows the frame of a found face; null clears it. */
	public void updateFaceRect(RectF rect) {
		faceRect = rect == null ? null : new RectF(rect);
		postInvalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawRect(getFaceBoundRect(), boundPaint);
		if (faceRect != null) {
			canvas.drawRect(faceRect, facePaint);
		}
	}
}
