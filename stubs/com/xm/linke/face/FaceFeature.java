// Stand-in for the face-feature library (native in the real app): one face found in a picture,
// with the result code the callers check and where the face lies.
package com.xm.linke.face;

import android.graphics.RectF;

public class FaceFeature {

    /** The face is usable. */
    public static final int OK = 0;
    /** A face was found but turned away or not wholly in the picture. */
    public static final int WRONG_ANGLE = -2;

    /** Result code: {@link #OK} or {@link #WRONG_ANGLE}. */
    public int a;
    /** The face's box in the picture's pixels. */
    public RectF rect;
    /** How sure the finder is, 0..1. */
    public float confidence;

    public FaceFeature(int result, RectF rect, float confidence) {
        this.a = result;
        this.rect = rect;
        this.confidence = confidence;
    }
}
