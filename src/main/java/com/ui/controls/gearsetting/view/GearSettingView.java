/*
 * Draws concentric rings, each a 230-degree arc around the view centre, for a tree of GearNode
 * levels from GearModel. Each ring is labelled with its node's children and carries a draggable
 * handle bitmap. Layout waits until the view has a size: the first focus or draw calls
 * layoutGears, and drawing is skipped until it succeeds. A press picks the ring by its distance
 * from the centre, and the handle follows the finger outside a blocked sector. On release the
 * handle snaps to the nearest item, that item is reported to the listener, and only the selected
 * child branch is drawn further.
 */
package com.ui.controls.gearsetting.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import gears.GearInfo;
import gears.GearNode;

import gearmodel.GearModel;

import gearlistener.GearItemClickListener;

import com.taba.cctvpro.R;

import java.util.List;

import util.DensityUtil;

import shapes.Point2D;

import geometry.GeometryMath;

public class GearSettingView extends View {
	public Paint paint;
	/**
	 * Owns the ring tree, ring spacing and level; both layout and touch handling ask it which gear
	 * sits at a radius.
	 */
	public GearModel gearModel;
	public GearNode selectedGear;
	/**
	 * True only when the press began near the current handle; otherwise moves are ignored.
	 */
	public boolean dragging;
	/**
	 * Set by layoutGears; all angle and distance calculations in the touch handlers are relative
	 * to it.
	 */
	public Point2D center;
	public int bitmapResId;
	public Bitmap bitmap;
	public boolean initialized;
	public int lineColor;
	public float textSize;
	public int textColor;
	public GearItemClickListener itemClickListener;

	public GearSettingView(Context context) {
		super(context);
		init(null, 0);
	}

	public GearSettingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}

	public GearSettingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}

	/**
	 * The model is created before loadAttributes, which writes the ringSpacing attribute into it.
	 */
	public final void init(AttributeSet attrs, int defStyle) {
		createModel();
		loadAttributes(attrs, defStyle);
		paint = new Paint();
		paint.setColor(Color.RED);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
	}

	/**
	 * 加载属性
	 */
	public final void loadAttributes(AttributeSet attrs, int defStyle) {
		final TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.GearSettingView, defStyle, 0);

		this.bitmapResId = a.getResourceId(R.styleable.GearSettingView_handleBitmap,
				R.drawable.gear_handle);
		this.gearModel.setRingSpacing(a.getDimension(R.styleable.GearSettingView_ringSpacing, 100));
		this.lineColor = a.getColor(R.styleable.GearSettingView_lineColor, Color.BLACK);
		this.textColor = a.getColor(R.styleable.GearSettingView_textColor, Color.BLUE);
		this.textSize = a.getDimension(R.styleable.GearSettingView_textSize, 40);
		this.bitmap = BitmapFactory.decodeResource(getResources(),
				bitmapResId);
		a.recycle();
	}

	/**
	 * 创建模型
	 */
	public final void createModel() {
		this.gearModel = new GearModel();
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Forces a square using the smaller padded side: 1080x1500 with 20 px padding on each side
		// gives 1040 inside and a 1080x1080 view.
		int xpad = (getPaddingLeft() + getPaddingRight());
		int ypad = (getPaddingTop() + getPaddingBottom());

		int ww = getMeasuredWidth() - xpad;
		int hh = getMeasuredHeight() - ypad;
		int diameter = ww < hh ? ww : hh;
		setMeasuredDimension(diameter + xpad, diameter + ypad);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawGears(canvas);
	}

	/**
	 * 绘制齿轮
	 */
	public final void drawGears(Canvas canvas) {
		if (canvas == null) {
			return;
		}
		GearNode current = gearModel.getRootGear();
		drawGearTree(canvas, current);
	}

	/**
	 * 递归绘制齿轮
	 */
	public final void drawGearTree(Canvas canvas, GearNode current) {
		// Until layout succeeds, a draw pass only tries to lay out, and layoutGears requests
		// another pass on success.
		if (!initialized) {
			layoutGears();
			return;
		}

		if (current == null || current.isHidden()) {
			return;
		}
		// 绘制环
		Point2D gear = current.getCircle();
		drawRing(canvas, gear);
		// 绘制标签
		drawLabels(canvas, gear, current.getChildren());
		canvas.save();
		canvas.drawBitmap(bitmap, current.getHandlePoint().x
				- bitmap.getWidth() / 2, current.getHandlePoint().y - bitmap.getHeight()
				/ 2, paint);// 绘制终点中心位图
		canvas.restore();

		// Only the selected child is drawn, so the rings on screen follow the chosen path down the
		// tree.
		List<GearNode> children = current.getChildren();
		int selectChild = current.getSelectedIndex();
		if (children != null && selectChild >= 0
				&& selectChild < children.size()) {
			drawGearTree(canvas, children.get(selectChild));
		}

	}

	/**
	 * 绘制子齿轮标签
	 */
	public final void drawLabels(Canvas canvas, Point2D gear,
			List<GearNode> children) {
		if (canvas == null) {
			return;
		}
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(textColor);
		paint.setTextSize(textSize);
		// With 3 children, 230 / 4 = 57.5, so directions 57.5, 115 and 172.5 become 302.5, 0 and
		// 57.5. Labels thus stay outside 115–245, the range that touches ignore.
		int breakPoints = children.size() + 1;
		for (int i = 0; i < children.size(); i++) {
			// 将230度的弧平均分给各标签
			float direction = (230f / breakPoints) * (i + 1);
			if (direction < 115) {
				direction += 245;
			} else {
				direction -= 115;
			}


			GearNode node = children.get(i);
			String label = node.getLabel();

			float textWidth = DensityUtil.getTextWidth(
					paint, label);
			float textHeight = DensityUtil.getTextHeight(paint);

			Point2D p = GeometryMath.getPointOnCircle(direction, gear.radius,
					gear);

			// The canvas is rotated about the label point so the text is tangent to the ring, then
			// rotated back so the next label starts from the same frame.
			canvas.rotate(direction, p.x, p.y);

			canvas.drawText(label, p.x - textWidth / 2f, p.y
					- textHeight / 2f, paint);
			canvas.rotate(-direction, p.x, p.y);
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = true;
		// The action is not masked, so multi-pointer events fall through and are still reported as
		// handled.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			handled = onTouchDown(event);
			break;
		case MotionEvent.ACTION_MOVE:
			handled = onTouchMove(event);
			break;
		case MotionEvent.ACTION_UP:
			handled = onTouchUp(event);
			break;
		}
		return handled;
	}

	/**
	 * Up事件
	 */
	public final boolean onTouchUp(MotionEvent event) {
		// Without a gear under the original press, the release goes to View's default handling, so
		// ordinary clicks still work.
		if (selectedGear == null) {
			return super.onTouchEvent(event);
		}
		float angle = (float) GeometryMath.getAngle(
				this.selectedGear.getHandlePoint().x - center.x,
				selectedGear.getHandlePoint().y - center.y);

		// Returns the snapped angle in [0] and the item index in [1]; the handle is placed on the
		// ring at that angle and the index becomes the selection.
		float[] os = gearModel.snapToItem(angle, this.selectedGear);
		selectedGear.setHandlePoint(GeometryMath.getPointOnCircle(os[0],
				selectedGear.getCircle().radius, center));
		selectedGear.setSelectedIndex((int) os[1]);
		postInvalidate();
		if (itemClickListener != null) {
			itemClickListener.onItemClick(selectedGear.getSelectedItem());
		}
		return true;
	}

	/**
	 * Move 事件
	 */
	public final boolean onTouchMove(MotionEvent event) {
		if (!dragging) {
			return true;
		}
		Point2D eventPoint = new Point2D(event.getX(), event.getY());

		float angle = (float) GeometryMath.getAngle(
				eventPoint.x - center.x, eventPoint.y - center.y);
		// With the centre-relative angle from getAngle, touches between 115 and 245 degrees are
		// ignored, which is the same 130-degree width as the arc's gap.
		if ((angle > (270 - 155))
				&& (angle < (270 - 25))) {// 禁栏区域
			return true;
		}
		selectedGear.setHandlePoint(GeometryMath.getPointOnCircle(angle,
				selectedGear.getCircle().radius, center));
		postInvalidate();
		return true;
	}

	/**
	 * Down事件
	 */
	public final boolean onTouchDown(MotionEvent event) {
		Point2D down = new Point2D(event.getX(), event.getY());
		// The gear is found by distance from the centre alone, so any press on a ring's radius
		// selects that ring whatever its angle.
		selectedGear = gearModel.findGear(
				(float) Math.hypot(down.x - center.x, down.y
						- center.y));
		if (selectedGear == null) {
			dragging = false;
			// 点击事件设回
			return super.onTouchEvent(event);
		}
		if (GeometryMath.isNear(selectedGear.getHandlePoint(),
				down)) {// 选中中心点
			dragging = true;
		} else {
			// A press away from the handle makes the handle jump to the touch angle; the release
			// then snaps it even though no drag took place.
			dragging = false;
			float angle = (float) GeometryMath.getAngle(
					down.x - center.x, down.y - center.y);
			if ((angle > (270 - 155))
					&& (angle < (270 - 25))) {// 禁栏区域
				return true;
			}
			selectedGear.setHandlePoint(GeometryMath.getPointOnCircle(angle,
					selectedGear.getCircle().radius, center));
		}
		return true;
	}

	/**
	 * 以视图中心为圆心布局齿轮环
	 */
	public final void layoutGears() {
		// With a width of 700, the base circle radius is 200, and 3 rings get a spacing of (350 -
		// 200) / 3 = 50.
		center = new Point2D(getWidth() / 2, getHeight() / 2);
		Point2D geometryCircle = new Point2D(center.x,
				center.y, getWidth() / 3.5f);
		Point2D gear = new Point2D(geometryCircle.x
				- geometryCircle.radius, geometryCircle.y);
		gearModel.setRingSpacing((getWidth() / 2 - geometryCircle.radius)
				/ gearModel.getRingCount());
		// initialized is set only when createGears succeeds, so a failed attempt is retried on the
		// next draw.
		if (gearModel.createGears(gearModel.getGearInfo(), gear,
				geometryCircle)) {
			Log.e("GearView", "createGearInfo");
			this.postInvalidate();
			initialized = true;
		}
	}

	/**
	 * 绘制环
	 */
	public final void drawRing(Canvas canvas,
			Point2D geometry) {
		if (canvas == null)
			return;
		Paint paint = new Paint();
		paint.setColor(lineColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(DensityUtil.dp2px(getContext(), 4));
		paint.setAntiAlias(true);

		// Only the passed radius is used, and the arc is centred on the view. In Canvas angles,
		// measured clockwise from the positive x axis, it runs from 155 through 385, leaving a gap
		// from 25 to 155.
		canvas.drawArc(new RectF(getWidth()
				/ 2 - geometry.radius, getHeight() / 2
				- geometry.radius, getWidth() / 2 + geometry.radius,
				getHeight() / 2 + geometry.radius), 155, 230, false, paint);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		if (hasWindowFocus) {
			if (this.initialized) {
				return;
			}
			// A zero width would collapse every radius, so layout waits for a later focus or draw.
			if (this.getWidth() == 0) {
				return;
			}
			layoutGears();
		}
	}

	public void setGearInfo(GearInfo info) {
		if (gearModel.setGearInfo(info)) {
			this.postInvalidate();
		}
	}

	/**
	 * 设置齿轮信息，并重新计算环间距
	 */
	public void setGearInfo(GearInfo info, int index) {
		// Changing the level changes the ring count, so the spacing is recomputed from the base
		// circle before the new info is applied.
		this.gearModel.setLevel(index);
		Point2D gearPoint = gearModel.getBaseCircle();
		if (gearPoint != null) {
			gearModel.setRingSpacing((getWidth() / 2 - gearPoint.radius)
					/ gearModel.getRingCount());
		}

		if (gearModel.setGearInfo(info)) {
			this.postInvalidate();
		}
	}

	public void setOnGearSettingItemClickListener(GearItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}
}
