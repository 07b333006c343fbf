package detect;

import android.graphics.RectF;

import com.xm.linke.face.FaceFeature;

/**
 * The camera view a face detector works for: it gives the preview size and the frame area a face
 * must lie in, and gets the detector's messages, progress and the faces found.
 */
public interface FaceDetectListener {
    void onDetectMessage(String message);

    void onDetectProcessing(int code, CharSequence msg);

    void onDetectComplete(int result, FaceFeature[] features);

    RectF getFaceDetectBoundRectF();

    int getPreviewWidth();

    int getPreviewHeight();
}
