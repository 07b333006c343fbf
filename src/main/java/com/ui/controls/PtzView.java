/*
 * Draws a direction pad: the image shows either the idle state or a pressed arrow, and a dot
 * follows the finger within a circle. onAttachedToWindow sizes the view from the idle image and
 * creates the paint, onLayout derives the dot radius, travel limit and center from the laid-out
 * size, and onDraw paints the dot at currentPoint. Touches go through movePoint, which clamps the
 * dot and calls updateDirection to pick up, down, left or right, swap the image and report to the
 * listener. Lifting the finger recenters the dot and restores the idle image.
 */
package com.ui.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.taba.cctvpro.R;

import shapes.Point2D;
import geometry.GeometryMath;

/**
 * PTZ方向控制控件
 */

public class PtzView extends AppCompatImageView {
    /**
     * Decoded only to read the idle image's size, then released.
     */
    public Bitmap normalBitmap;

    public Paint paint;

    /**
     * 默认状态的背景图
     */
    public int normalBgResId;
    /**
     * 对应前后左右箭头
     */
    public int downBgResId;
    public int upBgResId;
    public int leftBgResId;
    public int rightBgResId;

    /**
     * 默认圆的颜色和半径
     */
    public int paintColor;
    /**
     * Overwritten in onLayout as one eighth of the square side.
     */
    public int circleRadius;

    /**
     * 是否只支持水平或垂直运动.
     */
    public boolean horizontalOnly;
    public boolean verticalOnly;

    /**
     * 当前圆点坐标和中心点
     */
    public Point2D currentPoint;
    public Point2D centerPoint;

    /**
     * 当前方向 以及圆点最大移动距离
     */
    public int directionIndex;
    /**
     * Farthest the dot's center may move from centerPoint, so the dot stays inside the pad.
     */
    public int maxDistance;

    /**
     * 方向变化监听
     */
    public OnPtzViewListener ptzListener;

    /**
     * 大小跟随图片变化（显示所有）
     */
    public int ptzWidth;
    public int ptzHeight;
    public int bitmapWidth;
    public int bitmapHeight;
    /**
     * Last specs from onMeasure, reused when onLayout measures again.
     */
    public int measuredWidthSpec;
    public int measuredHeightSpec;

    /**
     * Java代码中创建PtzView的构造函数
     */
    public PtzView(Context context) {
        // Passes null attributes, so every image id reads as 0 until the setters run.
        this(context, null);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The idle image is decoded once to learn its pixel size, which measureWidth and
        // measureHeight use as the wanted size; the ids must be set before attach for this to
        // apply.
        if (normalBgResId != 0) {
            normalBitmap = BitmapFactory.decodeResource(getResources(), normalBgResId);
            if (normalBitmap != null) {
                bitmapWidth = normalBitmap.getWidth();
                bitmapHeight = normalBitmap.getHeight();
                ptzWidth = bitmapWidth;
                ptzHeight = bitmapHeight;
                setImageResource(normalBgResId);
                normalBitmap = null;
            }
        }
        // The paint exists only after attach, so onDraw relies on the view being attached first.
        paint = new Paint();
        paint.setColor(paintColor);
        paint.setAntiAlias(true);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

    }

    /**
     * 用来设置跟随手指移动的小球
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // currentPoint is first set in onLayout, so drawing depends on a layout having happened.
        canvas.drawCircle(currentPoint.x, currentPoint.y, circleRadius, paint);
    }

    /**
     * 设置当前控件的尺寸
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // On a size change the wanted size is capped by the current size, and setMeasuredDimension
        // runs again with the specs saved in onMeasure.
        if (changed) {
            if (getWidth() > 0 && getHeight() > 0) {
                if (bitmapHeight > getHeight()) {
                    ptzHeight = getHeight();
                }
                if (bitmapWidth > getWidth()) {
                    ptzWidth = getWidth();
                }
                setMeasuredDimension(measureWidth(measuredWidthSpec), measureHeight(measuredHeightSpec));
            }
        }
        // The pad is the largest square that fits: a 400×300 view gives side 300, circleRadius 37,
        // maxDistance 150 - 37 = 113 and center (200,150).
        ptzWidth = getWidth();//拿到当前控件的宽度
        ptzHeight = getHeight();//以及当前控件的高度
        if (ptzWidth > ptzHeight) {
            ptzWidth = ptzHeight;//如果宽度大于高度
        } else {
            ptzHeight = ptzWidth;//就把高度赋值为宽度
        }
        circleRadius = ptzWidth / 8;//圆的半径为宽度的八分之一
        maxDistance = (ptzWidth / 2) - circleRadius;//最大距离为宽度的一半减去圆的半径
        // Every layout pass recenters the dot, dropping any position from a touch in progress.
        currentPoint = new Point2D(getWidth() / 2, getHeight() / 2);//当前坐标为宽度除2,高度除2
        // The third argument is half the side (150 in the example); centerPoint is what the
        // ACTION_DOWN check passes to GeometryMath.isInCircle.
        centerPoint = new Point2D(getWidth() / 2, getHeight() / 2, ptzWidth / 2);//中心点也是当前坐标
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredWidthSpec = widthMeasureSpec;
        measuredHeightSpec = heightMeasureSpec;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * 触屏事件的触发
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN://0 数值 用户按下屏幕
                Point2D newPoint = new Point2D(event.getX(), event.getY());
                // A press that fails the circle check returns false, so this view takes no part in
                // the rest of that gesture.
                boolean isTrigger = GeometryMath.isInCircle(centerPoint, newPoint);
                if (!isTrigger) {
                    return false;
                }
                movePoint(newPoint);
                break;
            case MotionEvent.ACTION_UP://数值1  用户抬起手指
            case MotionEvent.ACTION_CANCEL://数值3 取消触屏事件
                // Recentering puts the dot at distance 0, so updateDirection returns early in the
                // dead zone; the listener is then called directly with the last direction and
                // changed=true.
                Point2D redoPoint = new Point2D(getWidth() / 2, getHeight() / 2);
                movePoint(redoPoint);
                setImageResource(normalBgResId);
                if (ptzListener != null) ptzListener.onDirectionChanged(directionIndex, true);
                break;
            case MotionEvent.ACTION_MOVE://数值2 用户在屏幕上拖动
                Point2D movePoint = new Point2D(event.getX(), event.getY());
                movePoint(movePoint);
                break;
        }
        return true;
    }

    public final void updateDirection(Point2D touchPoint) {
        if (touchPoint == null) return;
        float rawX = touchPoint.x - centerPoint.x;
        float rawY = touchPoint.y - centerPoint.y;
        // The distance is truncated to an int; within circleRadius of the center (37px in the
        // 400×300 case) the direction and image stay unchanged and no callback is sent.
        float dst = (int) Math.sqrt(Math.pow(rawX, 2) + Math.pow(rawY, 2));
        if (dst <= circleRadius) return;
        int oldDirectionIndex = directionIndex;
        // Subtracts 360/8 = 45 from the angle and rebuilds a point at the same distance; the sign
        // tests below sort that rotated offset into four sectors.
        float degree = (float) GeometryMath.getDegree(rawX, rawY) - (360 / 8);
        degree %= 360;
        touchPoint = GeometryMath.getPointByDegree(degree, (float) Math.hypot(rawX, rawY), centerPoint);
        float x = touchPoint.x - centerPoint.x;
        float y = touchPoint.y - centerPoint.y;
        // The horizontal and vertical modes ignore the rotated point and split on the sign of the
        // raw offset; horizontalOnly is checked first when both are set.
        if (horizontalOnly) {
            if (rawX >= 0) {
                setImageResource(rightBgResId);
                directionIndex = 3;
            } else if (rawX < 0) {
                setImageResource(leftBgResId);
                directionIndex = 2;
            }
        } else if (verticalOnly) {
            if (rawY < 0) {
                setImageResource(upBgResId);
                directionIndex = 0;
            } else if (rawY >= 0) {
                setImageResource(downBgResId);
                directionIndex = 1;
            }
        } else {
            // Sector to index: down 1, right 3, up 0, left 2, matching OnPtzViewListener; an
            // offset of exactly zero on an axis falls on the >= side.
            if (x >= 0 && y >= 0) {
                setImageResource(downBgResId);
                directionIndex = 1;
            } else if (x >= 0 && y < 0) {
                setImageResource(rightBgResId);
                directionIndex = 3;
            } else if (x < 0 && y < 0) {
                setImageResource(upBgResId);
                directionIndex = 0;
            } else if (x < 0 && y >= 0) {
                setImageResource(leftBgResId);
                directionIndex = 2;
            }
        }
        // The listener is called on every move outside the dead zone, with changed telling whether
        // the index differs from before.
        boolean changed = oldDirectionIndex != directionIndex;
        if (ptzListener != null) ptzListener.onDirectionChanged(directionIndex, changed);
    }

    public final void movePoint(Point2D touchPoint) {
        if (touchPoint == null) return; // 传递的 Point2D 不可为空
        try {
            // Offsets larger than maxDistance are replaced by the point
            // GeometryMath.getPointByDegree gives for the same angle with maxDistance as the
            // distance; e.g. with maxDistance 113, a touch 200px from center is passed as 113.
            int dst = (int) Math.sqrt(Math.pow(touchPoint.x - centerPoint.x, 2)
                    + Math.pow(touchPoint.y - centerPoint.y, 2));
            float degree = (float) GeometryMath.getDegree(touchPoint.x - centerPoint.x, touchPoint.y - centerPoint.y);
            if (dst > maxDistance) {
                currentPoint = GeometryMath.getPointByDegree(degree, maxDistance, centerPoint);
            } else {
                currentPoint = touchPoint.clone();
            }
            invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateDirection(currentPoint);
    }

    public final void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ptzView);
        // Missing attributes leave the ids at 0; the circle color falls back to
        // R.color.theme_color.
        normalBgResId = typedArray.getResourceId(R.styleable.ptzView_normalBg,0);
        upBgResId = typedArray.getResourceId(R.styleable.ptzView_upBg, 0);
        downBgResId = typedArray.getResourceId(R.styleable.ptzView_downBg, 0);
        leftBgResId = typedArray.getResourceId(R.styleable.ptzView_leftBg, 0);
        rightBgResId = typedArray.getResourceId(R.styleable.ptzView_rightBg, 0);
        paintColor = typedArray.getColor(R.styleable.ptzView_circleColor, getResources().getColor(R.color.theme_color));
        typedArray.recycle();
    }

    public final int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        // EXACTLY uses the spec size; otherwise the wanted size is ptzHeight plus vertical
        // padding, capped by the spec under AT_MOST, e.g. ptzHeight 300 and padding 10+10 give 250
        // under AT_MOST 250 and 320 when UNSPECIFIED.
        int result = specSize;
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = ptzHeight + getPaddingTop() + getPaddingBottom();
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        System.out.println("measureHeight:" + result);
        return result;
    }

    public final int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        // Same rule as measureHeight, using ptzWidth and horizontal padding.
        int result = specSize;
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = ptzWidth + getPaddingLeft() + getPaddingRight();
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        System.out.println("measureWidth:" + result);
        return result;
    }

    public PtzView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtzView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Only reads attributes; the bitmap, paint and geometry are set up later in
        // onAttachedToWindow and onLayout.
        readAttributes(context, attrs);
    }

    public interface OnPtzViewListener {
        /**
         * @param directionIndex 当前被触发的方向; 上 0 下 1 左 2 右 3
         * @param changed        方向是否改变 抬起手指时为true
         */
        void onDirectionChanged(int directionIndex, boolean changed);
    }

    public void setOnlySupportHorizontal(boolean horizontalOnly) {
        this.horizontalOnly = horizontalOnly;
    }

    public void setOnlySupportVertical(boolean verticalOnly) {
        this.verticalOnly = verticalOnly;
    }

    /**
     * Read at attach to size the view and on finger-up to restore the image, so setting it after
     * attach changes only the restored image.
     */
    public void setNormalBgSrcId(int normalResId) {
        this.normalBgResId = normalResId;
    }

    public void setSelectedUpBgSrcId(int upResId) {
        this.upBgResId = upResId;
    }

    public void setSelectedDownBgSrcId(int downResId) {
        this.downBgResId = downResId;
    }

    public void setSelectedLeftBgSrcId(int leftResId) {
        this.leftBgResId = leftResId;
    }

    public void setSelectedRightBgSrcId(int rightResId) {
        this.rightBgResId = rightResId;
    }

    public void setOnPtzViewListener(OnPtzViewListener listener) {
        this.ptzListener = listener;
    }
}
