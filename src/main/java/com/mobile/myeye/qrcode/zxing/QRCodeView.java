package com.mobile.myeye.qrcode.zxing;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Camera preview with a scan box drawn over it. While spotting, preview frames are handed one at
 * a time to {@link #processData} on a worker thread; a decoded text goes to the delegate and
 * stops spotting (startSpot resumes it). The frame brightness is watched so the delegate can
 * suggest the flashlight. Subclasses supply the decoder.
 */
public abstract class QRCodeView extends RelativeLayout implements Camera.PreviewCallback, SurfaceHolder.Callback {

    /** Average luma below this counts as dark. */
    private static final int DARK_LUMA = 60;
    /** Brightness is checked at most this often, in ms. */
    private static final long BRIGHTNESS_INTERVAL = 1000;

    protected Camera camera;
    protected SurfaceView preview;
    protected ScanBoxView scanBoxView;
    protected QRCodeDelegate delegate;
    protected boolean spotAble;
    protected boolean surfaceReady;
    protected boolean previewing;
    protected boolean decoding;
    protected boolean dark;
    protected long lastBrightnessTime;
    protected Handler handler = new Handler(Looper.getMainLooper());
    protected ExecutorService decodeExecutor = Executors.newSingleThreadExecutor();

    public QRCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        preview = new SurfaceView(context);
        preview.getHolder().addCallback(this);
        scanBoxView = new ScanBoxView(context);
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(scanBoxView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Decodes one preview frame (NV21, width x height). Returns the text found, or null. Runs on a
     * worker thread.
     */
    protected abstract String processData(byte[] data, int width, int height);

    public void setDelegate(QRCodeDelegate delegate) {
        this.delegate = delegate;
    }

    public ScanBoxView getScanBoxView() {
        return scanBoxView;
    }

    public void setQRCodeTipText(String tipText) {
        scanBoxView.setTipText(tipText);
    }

    /** Opens the back camera (or the first one) and starts the preview once the surface exists. */
    public void startCamera() {
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open(findCameraId());
        } catch (Exception e) {
            camera = null;
            if (delegate != null) {
                delegate.onOpenCameraError();
            }
            return;
        }
        startPreview();
    }

    public void stopCamera() {
        stopSpotAndHiddenRect();
        if (camera != null) {
            try {
                camera.setPreviewCallback(null);
                camera.stopPreview();
            } catch (Exception ignored) {
            }
            camera.release();
            camera = null;
        }
        previewing = false;
    }

    /** Starts decoding preview frames, opening the camera first if needed. */
    public void startSpot() {
        spotAble = true;
        startCamera();
        requestFrame();
    }

    public void stopSpot() {
        spotAble = false;
        if (camera != null) {
            try {
                camera.setOneShotPreviewCallback(null);
            } catch (Exception ignored) {
            }
        }
    }

    public void startSpotAndShowRect() {
        startSpot();
        scanBoxView.setVisibility(VISIBLE);
    }

    public void stopSpotAndHiddenRect() {
        stopSpot();
        scanBoxView.setVisibility(GONE);
    }

    public void openFlashlight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void closeFlashlight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    /** Releases the camera and the decoder thread; the view is not used after this. */
    public void destroy() {
        stopCamera();
        decodeExecutor.shutdownNow();
        delegate = null;
    }

    private void setFlashMode(String mode) {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int findCameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i;
            }
        }
        return 0;
    }

    private void startPreview() {
        if (camera == null || !surfaceReady || previewing) {
            return;
        }
        try {
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(preview.getHolder());
            camera.startPreview();
            previewing = true;
            requestFrame();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestFrame() {
        if (spotAble && previewing && camera != null && !decoding) {
            camera.setOneShotPreviewCallback(this);
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        if (!spotAble || data == null || decodeExecutor.isShutdown()) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        final int width = size.width;
        final int height = size.height;
        checkBrightness(data, width, height);
        decoding = true;
        decodeExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final String result = processData(data, width, height);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        decoding = false;
                        if (!spotAble) {
                            return;
                        }
                        if (result != null) {
                            spotAble = false;
                            if (delegate != null) {
                                delegate.onScanSuccess(result);
                            }
                        } else {
                            requestFrame();
                        }
                    }
                });
            }
        });
    }

    /** Averages a sample of the luma plane and tells the delegate when dark / light changes. */
    private void checkBrightness(byte[] data, int width, int height) {
        long now = System.currentTimeMillis();
        if (now - lastBrightnessTime < BRIGHTNESS_INTERVAL) {
            return;
        }
        lastBrightnessTime = now;
        int pixels = Math.min(width * height, data.length);
        if (pixels <= 0) {
            return;
        }
        int step = Math.max(1, pixels / 1000);
        long sum = 0;
        int count = 0;
        for (int i = 0; i < pixels; i += step) {
            sum += data[i] & 0xFF;
            count++;
        }
        boolean isDark = sum / count < DARK_LUMA;
        if (isDark != dark) {
            dark = isDark;
            if (delegate != null) {
                delegate.onAmbientBrightnessChanged(isDark);
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (Exception ignored) {
            }
        }
        previewing = false;
    }

    /**
     * Receives the scan results.
     */
    public interface QRCodeDelegate {
        /** A code was read; spotting has stopped. */
        void onScanSuccess(String result);

        /** The preview turned dark (true) or light again (false). */
        void onAmbientBrightnessChanged(boolean isDark);

        /** The camera could not be opened. */
        void onOpenCameraError();
    }
}
