package utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.Surface;

import androidx.core.content.ContextCompat;

import java.util.List;

/**
 * Phone camera helpers for the face entry screen (legacy Camera API).
 */
@SuppressWarnings("deprecation")
public class CameraUtils {

    /** Preview size aimed at: big enough for face detection, small enough to be fast. */
    public static final int PREFERRED_WIDTH = 640;
    public static final int PREFERRED_HEIGHT = 480;

    /** Id of the front camera, else of the first camera; -1 when the phone has none. */
    public static int getCameraId() {
        int count = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }
        return count > 0 ? 0 : -1;
    }

    /** Whether the camera exists and the app may use it. */
    public static boolean isCameraAvailable(Context context, int cameraId) {
        return cameraId >= 0 && cameraId < Camera.getNumberOfCameras()
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
                && ContextCompat.checkSelfPermission(context, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /** Rotation of the activity's display in degrees: 0, 90, 180 or 270. */
    public static int getDisplayRotation(Activity activity) {
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /** The supported preview size closest in area to 640x480; the current one if none are listed. */
    public static Camera.Size choosePreviewSize(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes == null || sizes.isEmpty()) {
            return parameters.getPreviewSize();
        }
        Camera.Size best = sizes.get(0);
        long target = (long) PREFERRED_WIDTH * PREFERRED_HEIGHT;
        for (Camera.Size size : sizes) {
            if (Math.abs((long) size.width * size.height - target) < Math.abs((long) best.width * best.height - target)) {
                best = size;
            }
        }
        return best;
    }
}
