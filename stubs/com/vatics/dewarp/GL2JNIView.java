// Stand-in for the fisheye dewarp video renderer (a native OpenGL view in the real app): a plain
// SurfaceView that keeps the picture's aspect, the dewarp mode and the viewing angle the
// gyroscope or a drag sets; the device SDK stand-in draws the frames into its surface.
package com.vatics.dewarp;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import fec.FecParams;

public class GL2JNIView extends SurfaceView implements SensorEventListener {

    /** How the fisheye picture is unwarped. */
    public enum DewarpMode {
        NO_DEWARP,
        GENERAL_180VR,
        GENERAL_360VR,
        FISHEYE_180VR,
        FISHEYE_360VR
    }

    private DewarpMode mode = DewarpMode.NO_DEWARP;
    private FecParams fecParams;
    private int rawWidth;
    private int rawHeight;
    private boolean alwaysScroll = true;
    /** Viewing angles in degrees: yaw around the vertical axis, pitch up and down. */
    private float yaw;
    private float pitch;
    private float lastX;
    private float lastY;
    private long lastSensorTime;
    private boolean released;

    public GL2JNIView(Context context) {
        super(context);
    }

    public void setFecParams(DewarpMode mode, FecParams params) {
        this.mode = mode != null ? mode : DewarpMode.NO_DEWARP;
        this.fecParams = params;
        yaw = 0;
        pitch = 0;
        invalidate();
    }

    /** With true a drag turns the view; with false the gyroscope does. */
    public void setAlwaysScroll(boolean alwaysScroll) {
        this.alwaysScroll = alwaysScroll;
        lastSensorTime = 0;
    }

    /** Takes the decoded picture's size; the view then keeps its aspect when measured. */
    public void changeRawPictureSize(View view, int width, int height) {
        rawWidth = width;
        rawHeight = height;
    }

    public void release() {
        released = true;
        fecParams = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Dewarped views fill their space; a plain picture keeps its aspect inside it.
        if (mode == DewarpMode.NO_DEWARP && rawWidth > 0 && rawHeight > 0) {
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
        if (!alwaysScroll || mode == DewarpMode.NO_DEWARP) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (getWidth() > 0 && getHeight() > 0) {
                    turn((lastX - event.getX()) * 180f / getWidth(), (event.getY() - lastY) * 90f / getHeight());
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                performClick();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void turn(float dYaw, float dPitch) {
        yaw = (yaw + dYaw) % 360f;
        float limit = mode == DewarpMode.GENERAL_180VR || mode == DewarpMode.FISHEYE_180VR ? 45f : 90f;
        pitch = Math.max(-limit, Math.min(limit, pitch + dPitch));
        invalidate();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (alwaysScroll || event.sensor == null || event.sensor.getType() != Sensor.TYPE_GYROSCOPE) {
            return;
        }
        // The gyroscope gives angular speed (rad/s); integrate it over the time between events.
        if (lastSensorTime != 0) {
            float dt = (event.timestamp - lastSensorTime) / 1e9f;
            turn((float) Math.toDegrees(event.values[1] * dt), (float) Math.toDegrees(event.values[0] * dt));
        }
        lastSensorTime = event.timestamp;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
