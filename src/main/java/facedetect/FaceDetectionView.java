package facedetect;

/**
 * View side of the face detection alarm screen.
 */
public interface FaceDetectionView {
    /** Shows the face detection switch on (true) or off. */
    void setFaceSwitchChecked(boolean enabled);

    /** Shows the switch only when the channel supports face detection. */
    void setFaceSwitchVisible(boolean visible);
}
