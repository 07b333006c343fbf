package renrania;

import android.content.Context;

/**
 * Contract for the digital-human detection screen.
 */
public interface DigitalHumanScreen {

    void setDetectionFlags(boolean alarmEnabled, boolean videoEnabled, boolean pictureEnabled, boolean pushMessageEnabled, int motionAlarmGrade);

    void onLoadError(int result, String requestName, int errorCode);

    void setFaceDetectionChecked(boolean checked);

    void setIpcLinkageVisible(boolean visible);

    Context getContext();

    void closeScreen();

    void showSaveError(int result, String message, int errorCode);

    /**
     * Shows the human detection rows from the rule limits and the loaded human detection config.
     */
    void applyRuleSettings(boolean trackSupported, boolean lineEnabled, boolean areaEnabled, boolean humanEnabled, boolean showTrack, int ruleType, boolean perimeterEnabled);

    void showVoiceSwitch(boolean enabled);

    void setFaceDetectionVisible(boolean visible);
}
