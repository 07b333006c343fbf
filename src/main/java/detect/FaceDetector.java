package detect;

import android.graphics.Bitmap;

/**
 * Finds faces in a picture and reports them to its {@link FaceDetectListener} through
 * onDetectComplete.
 */
public interface FaceDetector {

    /** Starts a detection of the picture; arg is handed back with the result. */
    void detect(int arg, Bitmap bitmap);
}
