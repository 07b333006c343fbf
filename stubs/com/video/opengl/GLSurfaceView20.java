// Stand-in for the plain video renderer (a native OpenGL view in the real app): a SurfaceView
// that keeps the picture's aspect, zooms by pinch or double tap and pans a zoomed picture by
// drag, telling its touch listener; the device SDK stand-in draws the frames into its surface.
package com.video.opengl;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;
import android.view.View;

import listener.OnPlayViewTouchListener;

public class GLSurfaceView20 extends SurfaceView {

    private static final float MAX_ZOOM = 4f;

    /** Current zoom; 1 shows the whole picture. */
    public float zoomScale = 1f;
    /** True while the picture is not zoomed, so swipes may go to the window pager. */
    public boolean gestureEnabled = true;
    /** True once a drag of the zoomed picture has reached its edge, so the swipe goes on outward. */
    public boolean gestureForwarded;

    private int rawWidth;
    private int rawHeight;
    /** Offset of the zoomed picture's centre, as a part of the most it can move (-1..1). */
    private float panX;
    private float panY;
    private float dragDistanceX;
    private OnPlayViewTouchListener touchListener;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public GLSurfaceView20(Context context) {
        super(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float before = zoomScale;
                setZoom(zoomScale * detector.getScaleFactor(), false);
                if (touchListener != null) {
                    touchListener.onPinch(zoomScale, zoomScale - before);
                }
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                dragDistanceX = 0;
                gestureForwarded = false;
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                setZoom(zoomScale > 1f ? 1f : 2f, true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (zoomScale <= 1f) {
                    return false;
                }
                dragDistanceX += distanceX;
                float maxX = getWidth() * (zoomScale - 1f) / 2f;
                float maxY = getHeight() * (zoomScale - 1f) / 2f;
                if (maxX > 0) {
                    panX = clamp(panX - distanceX / maxX);
                }
                if (maxY > 0) {
                    panY = clamp(panY - distanceY / maxY);
                }
                applyTransform();
                float ratio = Math.abs(panX);
                gestureForwarded = ratio >= 1f;
                if (touchListener != null) {
                    touchListener.onDragMove(ratio, GLSurfaceView20.this, e2);
                }
                return true;
            }
        });
    }

    private static float clamp(float v) {
        return Math.max(-1f, Math.min(1f, v));
    }

    private void setZoom(float zoom, boolean doubleTap) {
        boolean wasFull = zoomScale == 1f;
        zoomScale = Math.max(1f, Math.min(MAX_ZOOM, zoom));
        if (zoomScale == 1f) {
            panX = 0;
            panY = 0;
        }
        gestureEnabled = zoomScale == 1f;
        applyTransform();
        if (touchListener != null && (wasFull != (zoomScale == 1f) || doubleTap)) {
            touchListener.onStateChanged(zoomScale == 1f, doubleTap);
        }
    }

    private void applyTransform() {
        setScaleX(zoomScale);
        setScaleY(zoomScale);
        setTranslationX(panX * getWidth() * (zoomScale - 1f) / 2f);
        setTranslationY(panY * getHeight() * (zoomScale - 1f) / 2f);
    }

    public void setOnPlayViewTouchListener(OnPlayViewTouchListener listener) {
        this.touchListener = listener;
    }

    /** Takes the decoded picture's size; the view then keeps its aspect when measured. */
    public void Change_RawPicture_Size(View view, int width, int height) {
        rawWidth = width;
        rawHeight = height;
    }

    /** Drops the zoom and the picture size, as when the renderer's resources are freed. */
    public void cleanUp() {
        rawWidth = 0;
        rawHeight = 0;
        setZoom(1f, false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (rawWidth > 0 && rawHeight > 0) {
            int w = getMeasuredWidth();
            int h = getMeasuredHeight();
            if (w > 0 && h > 0) {
                if ((long) w * rawHeight > (long) h * rawWidth) {
                    w = (int) ((long) h * rawWidth / rawHeight);
                } else {
                    h = (int) ((long) w * rawHeight / rawWidth);
                }
                setMeasuredDimension(w, h);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = scaleDetector.onTouchEvent(event);
        handled |= gestureDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            if (touchListener != null && zoomScale > 1f) {
                touchListener.onDragRelease(dragDistanceX, Math.abs(panX), this, event);
            }
            performClick();
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
