package facedetect;

import com.lib.IFunSDKResult;

/**
 * Presenter side of the face detection alarm screen.
 */
public interface FaceDetectionPresenter extends IFunSDKResult {
    /** Sends a general device command, e.g. the channel ability query. */
    void sendGeneralCommand(String command);

    /** Reads a config of the current channel, e.g. "Detect.FaceDetection". */
    void fetchConfig(String configName);

    /** Switches face detection on or off in the config read before and saves it. */
    void setFaceDetectEnable(String configName, boolean enable);
}
