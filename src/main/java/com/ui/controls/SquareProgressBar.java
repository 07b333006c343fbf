/*
 * Stacks five children: a full-size image, a full-size ProgressLayer to draw on, a title at the
 * top, a text at the bottom and a hidden ButtonCheck in the centre. The setters store state here
 * or on the layer and then invalidate the layer. As an inner class, the layer reads the outer
 * progress and clearOnHundred fields directly. Its onDraw paints the frame first, then the share
 * of the edge path given by progress, and then, optionally, the percentage text.
 */
package com.ui.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ui.controls.data.PercentStyle;

/**
 * Thumbnail with a progress line running clockwise along its edge from the top centre, an
 * optional percentage in the middle, a title on top, a text at the bottom and a play button in
 * the centre.
 */
public class SquareProgressBar extends RelativeLayout {
	public static final int FOCUS_COLOR = 0xFF2B90F5;

	public ImageView imageView;
	public ProgressLayer progressLayer;
	public TextView titleView;
	public TextView bottomView;
	public ButtonCheck playBtn;
	/**
	 * Stored exactly as given; drawing and fading cap it at 100, and zero or less draws no edge
	 * line.
	 */
	public double progress = 0;
	public boolean opacity = false;
	public boolean clearOnHundred = false;
	public OnProgressListener progressListener;

	public SquareProgressBar(Context context) {
		this(context, null);
	}

	public SquareProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// Added after the image so its drawing sits on top of it.
		progressLayer = new ProgressLayer(context);
		addView(progressLayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		titleView = new TextView(context);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		titleView.setSingleLine(true);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(ALIGN_PARENT_TOP);
		lp.addRule(CENTER_HORIZONTAL);
		addView(titleView, lp);

		bottomView = new TextView(context);
		bottomView.setTextColor(Color.WHITE);
		bottomView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		bottomView.setSingleLine(true);
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(ALIGN_PARENT_BOTTOM);
		lp.addRule(CENTER_HORIZONTAL);
		addView(bottomView, lp);

		playBtn = new ButtonCheck(context);
		playBtn.setVisibility(View.GONE);
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(CENTER_IN_PARENT);
		// Added last, so it is drawn above the other children.
		addView(playBtn, lp);
	}

	public ButtonCheck getPlayBtn() {
		return playBtn;
	}

	public void setProgressListener(OnProgressListener listener) {
		progressListener = listener;
	}

	public void setImage(int resId) {
		imageView.setImageResource(resId);
	}

	public void setImageResource(int resId) {
		setImage(resId);
	}

	public void setImageBitmap(Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
	}

	/** Progress in percent (0 - 100). */
	public void setProgress(double progress) {
		this.progress = progress;
		if (opacity) {
			// With opacity on, alpha runs from 0.2 to 1: progress 0 gives 0.2, 50 gives 0.6, and
			// 150 is capped to give 1.0.
			imageView.setAlpha((float) (0.2 + 0.8 * Math.min(100, progress) / 100));
		}
		progressLayer.invalidate();
		if (progressListener != null) {
			// The listener is told on every call, even when the value did not change.
			progressListener.onProgressChanged(this, progress);
		}
	}

	public double getProgress() {
		return progress;
	}

	/** Colour of the progress line, e.g. "#C9C9C9". */
	public void setColor(String color) {
		// Color.parseColor throws IllegalArgumentException for a string it cannot parse.
		progressLayer.progressPaint.setColor(Color.parseColor(color));
		progressLayer.invalidate();
	}

	/** Width of the progress line in dp. */
	public void setWidth(int widthDp) {
		// Kept on the layer as well, because onDraw uses it for the half-stroke inset and the
		// focus frame width.
		progressLayer.strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, widthDp,
				getResources().getDisplayMetrics());
		progressLayer.progressPaint.setStrokeWidth(progressLayer.strokeWidth);
		progressLayer.invalidate();
	}

	/** When true the image fades in with the progress. */
	public void setOpacity(boolean opacity) {
		this.opacity = opacity;
		// Switching opacity off makes the image fully opaque again.
		imageView.setAlpha(opacity ? (float) (0.2 + 0.8 * Math.min(100, progress) / 100) : 1f);
	}

	/** Draws a thin frame around the whole edge. */
	public void setOutline(boolean outline) {
		progressLayer.outline = outline;
		progressLayer.invalidate();
	}

	/** When true the progress line is cleared once it reaches 100. */
	public void setClearOnHundred(boolean clearOnHundred) {
		this.clearOnHundred = clearOnHundred;
		progressLayer.invalidate();
	}

	/** Null hides the percentage. */
	public void setPercentStyle(PercentStyle style) {
		progressLayer.percentStyle = style;
		progressLayer.invalidate();
	}

	public void setProgressVisible(boolean visible) {
		progressLayer.showProgress = visible;
		progressLayer.invalidate();
	}

	public void showProgress() {
		setProgressVisible(true);
	}

	public void hideProgress() {
		setProgressVisible(false);
	}

	public void hidePercent() {
		progressLayer.showPercent = false;
		progressLayer.invalidate();
	}

	public void showPercent() {
		progressLayer.showPercent = true;
		progressLayer.invalidate();
	}

	public void showPlayBtn() {
		playBtn.setVisibility(View.VISIBLE);
	}

	public void hidePlayBtn() {
		playBtn.setVisibility(View.GONE);
	}

	/** Frames the item in the highlight colour. */
	public void focus() {
		progressLayer.focused = true;
		progressLayer.invalidate();
	}

	public void unfocus() {
		progressLayer.focused = false;
		progressLayer.invalidate();
	}

	public void setTitleName(String title) {
		titleView.setText(title);
	}

	public void setBottomText(String text) {
		bottomView.setText(text);
	}

	/**
	 * Draw layer over the image.
	 */
	public class ProgressLayer extends View {
		public Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		public Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		public Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		public float strokeWidth;
		public boolean outline = false;
		public boolean showProgress = true;
		public boolean showPercent = true;
		public boolean focused = false;
		public PercentStyle percentStyle;

		public ProgressLayer(Context context) {
			super(context);
			strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
					getResources().getDisplayMetrics());
			progressPaint.setStyle(Paint.Style.STROKE);
			progressPaint.setStrokeWidth(strokeWidth);
			progressPaint.setColor(Color.GREEN);
			framePaint.setStyle(Paint.Style.STROKE);
			framePaint.setStrokeWidth(2);
			framePaint.setColor(Color.BLACK);
		}

		@Override
		public void onDraw(Canvas canvas) {
			int w = getWidth();
			int h = getHeight();
			// Both paths are inset by half the progress stroke so the line stays inside the view.
			float half = strokeWidth / 2;
			if (outline || focused) {
				// Focus takes priority over outline: it uses the highlight colour at the progress
				// stroke width, while outline alone gives a 2 px black frame.
				framePaint.setColor(focused ? FOCUS_COLOR : Color.BLACK);
				framePaint.setStrokeWidth(focused ? strokeWidth : 2);
				canvas.drawRect(half, half, w - half, h - half, framePaint);
			}
			// The early return also skips the percentage, so hiding the progress or clearing at
			// 100 hides the number too.
			if (!showProgress || (clearOnHundred && progress >= 100)) {
				return;
			}
			if (progress > 0) {
				// Edge path clockwise from the top centre; the drawn part is progress% of it.
				Path path = new Path();
				// The path starts at the top centre and runs clockwise around the edge; with w
				// 100, h 60 and no inset its length is 320, so progress 25 draws 80 px: 50 px to
				// the top-right corner and 30 px down the right side.
				path.moveTo(w / 2f, half);
				path.lineTo(w - half, half);
				path.lineTo(w - half, h - half);
				path.lineTo(half, h - half);
				path.lineTo(half, half);
				path.lineTo(w / 2f, half);
				PathMeasure measure = new PathMeasure(path, false);
				Path part = new Path();
				measure.getSegment(0, measure.getLength() * (float) Math.min(100, progress) / 100f, part, true);
				canvas.drawPath(part, progressPaint);
			}
			if (showPercent && percentStyle != null) {
				textPaint.setTextAlign(percentStyle.getAlign());
				textPaint.setTextSize(percentStyle.getTextSize());
				textPaint.setColor(percentStyle.getTextColor());
				// Progress is truncated, not rounded, so 99.9 shows as 99.
				String text = (int) progress + (percentStyle.isPercentSign() ? "%" : "");
				// The x anchor matches the alignment: the left edge, the right edge or the centre.
				float x = percentStyle.getAlign() == Paint.Align.LEFT ? 0
						: percentStyle.getAlign() == Paint.Align.RIGHT ? w : w / 2f;
				// Shifting the baseline by half of (descent + ascent) centres the glyphs
				// vertically on the middle of the view.
				float y = h / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
				canvas.drawText(text, x, y, textPaint);
			}
		}
	}

	/**
	 * Told about every progress change.
	 */
	public interface OnProgressListener {
		/**
		 * Empty default, so listeners only override what they need.
		 */
		default void onProgressChanged(SquareProgressBar view, double progress) {
		}
	}
}
