/*
 * A translucent SurfaceView, drawn above other views, that shows a polygon held in a GeometryModel
 * and lets the user select, drag, pinch-scale, rotate it, move single vertices and, for figure
 * type 9, add vertices one tap at a time. onTouchDown picks touchMode and gestureState, and
 * onTouchMove applies the matching model edit. After a change, draw() locks the surface canvas and
 * drawGeometry clears, paints and posts it. Edits snapshot the model's undo history first, and
 * revokeListener hears when undo becomes available or runs out. geometryPoints keeps copies of the
 * last supplied vertices so reload and the first window focus can rebuild the figure.
 */
package com.ui.controls.drawgeometry.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.taba.cctvpro.R;

import app.slider.BooleanListener;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import drawing.GeometryView;

import shapes.GeometryModel;
import shapes.Point2D;

public class DrawGeometry extends SurfaceView implements View.OnTouchListener,
		GeometryView {

	/**
	 * draw() locks this holder's canvas and drawGeometry posts it, so each successful lock must
	 * reach unlockCanvasAndPost.
	 */
	public SurfaceHolder surfaceHolder;

	public Paint paint;
	/**
	 * Chosen once per press by onTouchDown and read on every move; in mode 2 a move neither
	 * redraws nor updates selectedPoint.
	 */
	public int touchMode = 0; // 0-select geometry;1-modify point;2-no respond;
								// 3-rotate the geometry

	public Point2D[] geometryPoints; // 几何图形顶点
	/* 初始框比例 */
	public float scale = 1f;
	/* 选中点 */
	public Point2D selectedPoint;

	/* 画线颜色 */

	public int lineColor;

	/**
	 * Holds vertices, figure type, direction, closed flag and undo history; all edits go through
	 * it and the view redraws afterwards.
	 */
	public GeometryModel geometry;
	/** 可拖拽的点 */
	public boolean showPoint = true;
	public boolean showRotate = true;
	public boolean supportOperation = true;
	public int bitmapResId;
	public BooleanListener revokeListener;

	/**
	 * Captured when the second finger goes down; every later pinch move is scaled against this
	 * value, not against the previous move.
	 */
	public float initialSpan = 1f;// 捏住双指之间的初始距离
	/**
	 * Saved only by setDirectionValue and restored by reload; currentDirection tracks the last
	 * direction applied to the model.
	 */
	public int direction;
	public int currentDirection;

	/**
	 * DOWN_STRAIGHT after the first finger, DOWN_BOTTOM after a second finger more than 10 px
	 * away, DOWN_NULL once any extra finger lifts.
	 */
	public int gestureState = 0;

	
	public Timer twinkleTimer;

	/**
	 * Shared across setTwinkle calls; cancelling a running timer does not reset it, so a restarted
	 * twinkle continues from the old count.
	 */
	public int twinkleCount ;
	
	/**
	 * Set after the first focus-time layout so regaining window focus does not reset the figure.
	 */
	public boolean initialized;
	
	private static final int DOWN_NULL = 0; // 双指放下
	private static final int DOWN_STRAIGHT = 1; // 单指拖动
	private static final int DOWN_BOTTOM = 2; // 双指按下
	

	public DrawGeometry(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);

	}

	public DrawGeometry(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	public DrawGeometry(Context context) {
		super(context);
		init(context, null, 0);
	}


	/**
	 * The model is created before loadAttributes so the figureType attribute can be applied to it,
	 * and the paint colour is set only after lineColor is loaded.
	 */
	public final void init(Context context, AttributeSet attrs, int defStyle) {

		geometry = new GeometryModel();
		loadAttributes(attrs, defStyle);
		surfaceHolder = this.getHolder();
		paint = new Paint();

		paint.setAlpha(100);
		paint.setColor(lineColor);
		paint.setStrokeWidth(3);
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);

		this.setFocusable(true);
		this.setOnTouchListener(this);
		// With a translucent format and top Z order, areas cleared in drawGeometry show the views
		// beneath.
		this.setZOrderOnTop(true);
		surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);

		
	}

	

	public Point2D[] getAllPoints() {
		return geometry == null ? null : geometry.getAllPoints();

	}

	/**
	 * Not used for rendering; the figure is painted through draw() on the surface canvas.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	/**
	 * 设置几何图形类型和顶点并重画;视图宽度为0时不处理，返回false
	 */
	public boolean setGeometry(int type, Point2D[] points) {

		// initGeometry needs the view size, so before layout the call is rejected and the caller
		// gets false.
		if (this.getWidth() == 0) {
			return false;
		}

		// Decoded only so initGeometry can allow for the handle's size, then recycled.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				bitmapResId);
		if (geometry.saveHistory()) {
			// 记录下上一次图形的位置方向信息
			if (revokeListener != null)
				revokeListener.onRevokeStateChanged(true);
		}
		geometry.setFigureType(type);
		geometry.initGeometry(points, this.getWidth(), this.getHeight(),
				bitmap.getWidth(), bitmap.getHeight());
		draw();
		if (!bitmap.isRecycled()) {
			bitmap.recycle();
		}
		return true;
	}

	@Override
	public List<Point2D> getVertex() {
		return geometry.getVertex();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if (!supportOperation) {
			return false;
		}

		// Masking strips the pointer index so second-finger down and up events match their cases.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN:
			return onTouchDown(event);
			

		case MotionEvent.ACTION_POINTER_DOWN:
			initialSpan = getFingerSpan(event);
			// Spans of 10 px or less do not start a pinch, which keeps a tiny divisor out of the
			// scale calculation.
			if (initialSpan > 10f) {
				gestureState = DOWN_BOTTOM;
			}
			break;
		case MotionEvent.ACTION_UP:
			onTouchUp(event);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			gestureState = DOWN_NULL;
			break;
		case MotionEvent.ACTION_MOVE:
			return onTouchMove(event);
			
		}
		return false;
	}

	/**
	 * 获取两个手指之间的距离
	 */
	public final float getFingerSpan(MotionEvent event) {
		// Always measures between pointer indices 0 and 1, so it is only called when a second
		// pointer exists.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * 按下事件
	 */
	public final boolean onTouchDown(MotionEvent event) {
		
		
		// Every press snapshots the model first, so each drag, scale or rotate is one undo step.
		if (this.geometry.saveHistory()) {
			// 通知撤销状态
			if (revokeListener != null)
				revokeListener.onRevokeStateChanged(true);
		}

		this.gestureState = DOWN_STRAIGHT;
		selectedPoint = new Point2D(event.getX(), event.getY());// 保存按下点
		if (geometry.selectPoint(selectedPoint)) {// 选中了点
			
			// For an open type-9 figure with at least 3 vertices, grabbing the first vertex
			// freezes movement, so onTouchUp can close the figure there.
			if (geometry.getFigureType() == 9) {
				if (geometry.isFirstPointSelected() && geometry.getPointCount() >= 3
						&& !geometry.isClosed()) {
					// 画图工具中按下首点时不移动
					touchMode = 2;
				} else {
					touchMode = 1;
				}
			} else {
				touchMode = 1;
			}
			return true;
			
		} else if (geometry.selectGeometry(selectedPoint)) {// 点选中几何图形
			touchMode = 0;
			return true;
		} else {
			// A tap on empty space adds a vertex while a type-9 figure is open; otherwise only the
			// rotate handle can still be hit.
			if (geometry.getFigureType() == 9
					&& !geometry.isClosed()) {// 绘图工具画点
				geometry.addPoint(selectedPoint);
				draw();
			} else if (this.geometry.selectRotateHandle(selectedPoint)) {// 旋转图形
				this.touchMode = 3;
				return true;
			}
		}

		return false;

	}

	/**
	 * 移动事件
	 */
	public final boolean onTouchMove(MotionEvent event) {
		if (gestureState == DOWN_BOTTOM) {
			// 计算距离，缩放图形
			float span = getFingerSpan(event);
			if (span > 10f) {
				// Example: fingers start 100 px apart and spread to 400 px, giving sqrt(400 / 100)
				// = 2.
				scale = (float) Math.sqrt(span / initialSpan);// 计算缩小比例
				if (geometry.scale(scale)) {
					draw();
				}
			}
		} else if (gestureState == DOWN_STRAIGHT) {// 单指拖动
			// Deltas come from the last stored position, so drag is incremental: down at
			// (100,100), move to (110,105) translates by (10,5), then (112,105) adds (2,0).
			if( this.touchMode==0){
				float deltaX = event.getX() - selectedPoint.x;
				float deltaY = event.getY() - selectedPoint.y;
				geometry.translate(deltaX, deltaY);//平移图形
			}else if (touchMode ==1) {// modify geometry point
				// Receives the previous touch position; selectedPoint is updated only after the
				// redraw below.
				geometry.moveSelectedPoint(selectedPoint);//修改点
			}
			if (touchMode != 2) {
				draw();
				selectedPoint.x = event.getX();
				selectedPoint.y = event.getY();
				// Rotation is applied after this move's draw, so it appears on the next redraw.
				if (touchMode == 3) { // rotate geometry
					geometry.rotate( selectedPoint);
				}
			}
		}
		return true;
	}



	/**
	 * 按键悬起事件
	 */
	public final void onTouchUp(MotionEvent event) {

		// Closing happens only when the press ends on the first vertex of an open type-9 figure
		// with at least 3 vertices; point 0 is then inserted again at the end.
		if (!geometry.isClosed()
				&& geometry.selectPoint(selectedPoint)
				&& geometry.getFigureType() == 9
				&& geometry.isFirstPointSelected() && geometry.getPointCount() >= 3) {
			// 点中首点时闭合图形
			
			geometry.setClosed(true);
			geometry.insertPoint(geometry.getPointCount(),
					geometry.getPoint(0));
			draw();
		}
		selectedPoint = null;
	
	}

	private void drawGeometry(Canvas canvas) {
		if (canvas == null) {
			return;
		}
		// 清空画布中的导入所有的图
		canvas.drawColor(android.graphics.Color.TRANSPARENT,
				PorterDuff.Mode.CLEAR);
		// The CLEAR pass wipes the surface, and switching to SRC makes later strokes replace
		// pixels instead of blending with leftovers.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		// 获取自己定义的画笔
		canvas.drawPaint(paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		// 画定位点
		if (showRotate && supportOperation && geometry.hasRotateHandle()) {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					bitmapResId);
			canvas.drawBitmap(bitmap, geometry.getRotateHandlePoint().x
					- bitmap.getWidth() / 2, geometry.getRotateHandlePoint().y
					- bitmap.getWidth() / 2, paint);
		}

		// 画几何图形
		Path path = geometry.getGeometryPath();

		if (path != null) {
			// Filled faintly at alpha 50, then outlined at alpha 200, dashed only while editing is
			// allowed.
			paint.setStyle(Paint.Style.FILL);
			paint.setAlpha(50);
			canvas.drawPath(path, paint);
			paint.setStyle(Paint.Style.STROKE);
			if(supportOperation){
				paint.setPathEffect(new DashPathEffect(new float[] { 4, 8 }, 1));// 设置虚线
			}
			paint.setAlpha(200);
			canvas.drawPath(path, paint);

		}

		// 画顶点
		if (showPoint&&supportOperation) {
			for (int i = 0; i < geometry.getPointCount(); i++) {
				Point2D point = geometry.getPoint(i);

				// The open type-9 figure's first vertex is drawn hollow to mark the closing
				// target; type 2 with direction 1 or 2 shows vertex 0 in green.
				if (i == 0 && !geometry.isClosed()// 未闭合时首点画空心圆
						&& geometry.getFigureType() == 9) {
					paint.setStyle(Paint.Style.STROKE);
				} else {
					if (geometry.getFigureType() == 2
							&& (geometry.getDirection() == 1 || geometry.getDirection() == 2)) {
						if (i == 0) {
							paint.setColor(Color.GREEN);
						} else {
							paint.setColor(lineColor);
						}
					}
					paint.setStyle(Paint.Style.FILL);
				}
				// Cleared so the vertex circles are solid even after the dashed outline.
				paint.setPathEffect(null);
				canvas.drawCircle(point.x, point.y, 10, paint);
			}
		}

		// 画箭头
		if (geometry.getDirection() != 0) {
			path = geometry.getArrowPath();
			if (path != null) {
				paint.setStyle(Paint.Style.STROKE);
				canvas.drawPath(path, paint);
			}
		}
		surfaceHolder.unlockCanvasAndPost(canvas);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs once, on first focus with a non-zero figure type, laying out the stored
		// geometryPoints.
		if (hasFocus && !this.initialized&&geometry.getFigureType()!=0) {
			
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					bitmapResId);
			geometry.initGeometry(this.geometryPoints, this.getWidth(),
					this.getHeight(), bitmap.getWidth(), bitmap.getHeight());
			draw();
			bitmap.recycle();
			this.initialized = true;
		}
	}

	public final void loadAttributes(AttributeSet attrs, int defStyle) {
		final TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.DrawGeometry, defStyle, 0);

		this.bitmapResId = a.getResourceId(R.styleable.DrawGeometry_rotateBitmap,
				R.drawable.rotate_handle);
		this.lineColor = a.getColor(R.styleable.DrawGeometry_lineColor,
				Color.parseColor("#ff3600"));
		int figureType = a.getInteger(R.styleable.DrawGeometry_figureType, 0);
		if (geometry != null) {
			geometry.setFigureType(figureType);
		}
		a.recycle();
	}
	
	/**
	 * Unlike setDirection, this also records the direction that reload restores.
	 */
	public void setDirectionValue(int direction) {
		this.direction=direction;
		setDirection(direction);
	}

	/**
	 * Undoes one step; when no history remains, the listener is told undo is unavailable.
	 */
	public void checkRevokeState() {
		if (geometry.revoke()) {
			draw();
		}
		if (!geometry.canRevoke() && revokeListener != null) {
			revokeListener.onRevokeStateChanged(false);
		}

	}

	/**
	 * History is cleared, and the stored points are cloned so later edits leave geometryPoints
	 * intact.
	 */
	public void reload() {
		geometry.clearHistory();
		if (this.geometryPoints != null) {
			int len = geometryPoints.length;
			Point2D[] points = new Point2D[len];
			for (int i = 0; i < len; i++) {
				try {
					points[i] = geometryPoints[i].clone();
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
			}
			currentDirection = direction ;
			// The figure type is taken from the vertex count.
			geometry.setFigureType(len);
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					bitmapResId);
			geometry.initGeometry(points, this.getWidth(),
					this.getHeight(), bitmap.getWidth(), bitmap.getHeight());

			geometry.setDirection(currentDirection);
			draw();
			bitmap.recycle();
		}
		if (revokeListener != null)
			revokeListener.onRevokeStateChanged(false);
	}

	public void setShowRotate(boolean showRotate) {
		this.showRotate = showRotate;
	}

	public void setOnRevokeStateListener(BooleanListener revokeListener) {
		this.revokeListener = revokeListener;
	}

	/**
	 * Any running twinkle is cancelled first. Ticks start after 100 ms and repeat every 200 ms, so
	 * 20 ticks take about 3.9 s.
	 */
	public void setTwinkle( final int color) {
		if(twinkleTimer!=null){
			twinkleTimer.cancel();
			twinkleTimer = null;
		}
		
		
		twinkleTimer = new Timer();

		// 在两种颜色之间交替闪烁，20次后恢复画线颜色
		twinkleTimer.schedule(new TimerTask() {
			@Override
			public void run() {

				// Even ticks show the given colour and odd ticks show lineColor.
				if (twinkleCount % 2 == 0) {
					paint.setColor(color);
				} else {
					paint.setColor(lineColor);
				}

				twinkleCount++;
				if (twinkleCount >= 20) {
					if (twinkleTimer != null) {
						twinkleTimer.cancel();
						twinkleTimer = null;
					}
					twinkleCount = 0;
					paint.setColor(lineColor);
				}

				// Runs on the Timer's thread, drawing straight onto the surface.
				draw();
			}

		}, 100, 200);
	}

	public void setShowPoint(boolean showPoint) {
		this.showPoint = showPoint;
	}

	/**
	 * 重画
	 */
	public final void draw() {
		// lockCanvas returns null while the surface does not exist, so nothing is drawn then.
		Canvas canvas = surfaceHolder.lockCanvas();
		if (canvas == null) {
			return;
		}
		drawGeometry(canvas);

	}

	public void setGeometryType(int figureType) {
		setGeometry(figureType, null);
	}

	@Override
	public void setGeometryPoints(Point2D[] points) {
		// The copies kept here feed reload and first-focus layout; the figure type becomes the
		// number of points.
		if (points != null) {
			this.geometryPoints = new Point2D[points.length];
			for (int i = 0; i < points.length; i++) {
				try {
					this.geometryPoints[i] = points[i].clone();
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
			}
			setGeometry(points.length, points);
		}
	}

	public void setDirection(int direction) {
		currentDirection = direction;
		// The surface is redrawn only when the model reports that the direction changed.
		if ( geometry.setDirection(direction)) {
			draw();
		}
	}

	public void setSupportOperation(boolean supportOperation) {
		this.supportOperation = supportOperation;
	}

	public void setLineColor(int lineColor) {
		this.lineColor = lineColor;
		// Takes effect at once; a running twinkle overwrites the paint colour until it ends.
		paint.setColor(lineColor);

	}
}
