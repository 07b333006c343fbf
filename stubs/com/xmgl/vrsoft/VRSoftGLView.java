// Stand-in for the software VR video renderer (a native OpenGL view in the real app): a plain
// SurfaceView that keeps the VR type, shape, camera mount, zoom and viewing angle, reports pinch,
// double tap and drag to its listeners, and draws a still picture handed to it.
package com.xmgl.vrsoft;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.opengl.GLSurfaceView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.vatics.dewarp.GL2JNIView;

import fec.FecParams;

public class VRSoftGLView extends SurfaceView implements SensorEventListener, SurfaceHolder.Callback {

    /** Hears the zoom of the view: each pinch step and the switch between full and zoomed. */
    public interface OnZoomListener {
        void onPinch(float factor, float deltaFactor);

        void onStateChanged(boolean isFull, boolean isDoubleTap);
    }

    /** Also hears drags: the part of the way to the picture's edge moved (1 = at the edge). */
    public interface OnViewGestureListener extends OnZoomListener {
        void onDragMove(float scrollRatio, View view, MotionEvent moveEvent);

        void onDragRelease(float distanceX, float scrollRatio, View view, MotionEvent upEvent);
    }

    private static final float MAX_ZOOM = 4f;

    /** 0 = 360 VR, 1 = 180 VR, 3 = distortion correction. */
    private int type;
    private int shape;
    private int cameraMount;
    private GL2JNIView.DewarpMode mode = GL2JNIView.DewarpMode.NO_DEWARP;
    private FecParams fecParams;
    private int rawWidth;
    private int rawHeight;
    private boolean doubleTap = true;
    private float zoom = 1f;
    private float yaw;
    private float pitch;
    private float dragDistanceX;
    private boolean surfaceCreated;
    private boolean released;
    private Bitmap bitmap;
    private OnZoomListener zoomListener;
    private GLSurfaceView.Renderer renderer;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public VRSoftGLView(Context context) {
        super(context);
        getHolder().addCallback(this);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float before = zoom;
                zoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
                if (zoomListener != null) {
                    zoomListener.onPinch(zoom, zoom - before);
                }
                if ((before == 1f) != (zoom == 1f) && zoomListener != null) {
                    zoomListener.onStateChanged(zoom == 1f, false);
                }
                redraw();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                dragDistanceX = 0;
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!doubleTap) {
                    return false;
                }
                zoom = zoom > 1f ? 1f : 2f;
                if (zoomListener != null) {
                    zoomListener.onStateChanged(zoom == 1f, true);
                }
                redraw();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                dragDistanceX += distanceX;
                turn(distanceX * 180f / Math.max(1, getWidth()) / zoom, -distanceY * 90f / Math.max(1, getHeight()) / zoom);
                if (zoomListener instanceof OnViewGestureListener) {
                    ((OnViewGestureListener) zoomListener).onDragMove(scrollRatio(), VRSoftGLView.this, e2);
                }
                return true;
            }
        });
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
        redraw();
    }

    public int getShape() {
        return shape;
    }

    public void setShape(int shape) {
        this.shape = shape;
        redraw();
    }

    public int getCameraMount() {
        return cameraMount;
    }

    public void setCameraMount(int cameraMount) {
        this.cameraMount = cameraMount;
        redraw();
    }

    public void setFecParams(GL2JNIView.DewarpMode mode, FecParams params) {
        this.mode = mode != null ? mode : GL2JNIView.DewarpMode.NO_DEWARP;
        this.fecParams = params;
        yaw = 0;
        pitch = 0;
        redraw();
    }

    public void setDoubleTap(boolean enabled) {
        this.doubleTap = enabled;
    }

    public void setOnZoomListener(OnZoomListener listener) {
        this.zoomListener = listener;
    }

    /** Told when the surface is made and when its size changes, as a GL renderer would be. */
    public void setRendererCallback(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
        if (renderer != null && surfaceCreated) {
            // The renderer gets null in place of the GL10 and the EGLConfig, and onSurfaceChanged
            // gets null in place of the GL10, unlike android.opengl.GLSurfaceView, which hands its
            // renderer live ones. Nothing here ever calls onDrawFrame, whereas GLSurfaceView calls
            // it for each frame, so anything seen on screen comes only from redraw.
            renderer.onSurfaceCreated(null, null);
            renderer.onSurfaceChanged(null, getWidth(), getHeight());
        }
    }

    /** True while the surface exists, so a picture can be drawn. */
    public boolean isSurfaceCreated() {
        return surfaceCreated && !released;
    }

    /** Shows a still picture (e.g. a fisheye snapshot) in place of video. */
    public void setNewBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        redraw();
    }

    /** Takes the decoded picture's size. */
    public void changeRawPictureSize(View view, int width, int height) {
        rawWidth = width;
        rawHeight = height;
    }

    public void release() {
        released = true;
        bitmap = null;
        fecParams = null;
    }

    private float scrollRatio() {
        // How far the view has turned toward the edge of what the picture covers.
        float limit = type == 1 ? 90f : 180f;
        return Math.min(1f, Math.abs(yaw) / limit);
    }

    private void turn(float dYaw, float dPitch) {
        yaw += dYaw;
        if (type == 1) {
            yaw = Math.max(-90f, Math.min(90f, yaw));
        } else {
            yaw %= 360f;
        }
        pitch = Math.max(-90f, Math.min(90f, pitch + dPitch));
        redraw();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = scaleDetector.onTouchEvent(event);
        handled |= gestureDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            if (zoomListener instanceof OnViewGestureListener) {
                ((OnViewGestureListener) zoomListener).onDragRelease(dragDistanceX, scrollRatio(), this, event);
            }
            performClick();
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** Draws the still picture, scaled by the zoom and kept in aspect, on a black ground. */
    private void redraw() {
        if (!isSurfaceCreated()) {
            return;
        }
        SurfaceHolder holder = getHolder();
        Canvas canvas = holder.lockCanvas();
        if (canvas == null) {
            return;
        }
        try {
            canvas.drawColor(Color.BLACK);
            if (bitmap != null && !bitmap.isRecycled()) {
                int w = canvas.getWidth();
                int h = canvas.getHeight();
                float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight()) * zoom;
                int dw = Math.round(bitmap.getWidth() * scale);
                int dh = Math.round(bitmap.getHeight() * scale);
                int left = (w - dw) / 2;
                int top = (h - dh) / 2;
                canvas.drawBitmap(bitmap, null, new Rect(left, top, left + dw, top + dh), null);
            }
        } finally {
            holder.unlockCanvasAndPost(canvas);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceCreated = true;
        if (renderer != null) {
            // This call also passes null for both arguments, so a renderer given to this view must
            // not use them.
            renderer.onSurfaceCreated(null, null);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (renderer != null) {
            renderer.onSurfaceChanged(null, width, height);
        }
        redraw();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceCreated = false;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor == null) {
            return;
        }
        // Type 0 follows the accelerometer (tilt), the others the orientation sensor (angles).
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            pitch = (float) Math.toDegrees(Math.atan2(z, Math.sqrt(x * x + y * y)));
            redraw();
        } else if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            yaw = event.values[0] % 360f;
            pitch = Math.max(-90f, Math.min(90f, event.values[1]));
            redraw();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
