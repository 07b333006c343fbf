package com.mobile.myeye.setting.faceentry.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The face entry camera view: a FaceDetectView whose capture can be taken again. After a face was
 * captured (stopFaceDetect releases the camera) restartPreview opens the preview again and
 * resetDetectView clears what the last capture left on the overlay.
 */
public class FaceFeatureExtractView extends FaceDetectView {

    public FaceFeatureExtractView(Context context) {
        super(context);
    }

    public FaceFeatureExtractView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FaceFeatureExtractView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Opens the camera preview again on the existing surface. */
    public void restartPreview() {
        if (surfaceView == null) {
            return;
        }
        // Releases a camera still open, so opening it again cannot fail as busy.
        stopPreviewCamera();
        startPreviewCamera(cameraId, cameraRotation, surfaceView.getHolder());
    }

    /** Clears the face frame from the overlay and lets the next frame be detected. */
    public void resetDetectView() {
        if (drawView != null) {
            drawView.updateFaceRect(null);
        }
        resetProcessing();
    }
}
