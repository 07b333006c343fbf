package alarm.view;

import android.content.Context;

/**
 * Alarm toggles for the screen, plus the Context it runs in.
 */
public interface AlarmSettingsView {
    void setFaceDetectEnabled(boolean enabled);

    void refreshSettings();

    void setMotionDetectEnabled(boolean enabled);

    Context getContext();

    void setSnapEnabled(boolean enabled);

    void setRecordEnabled(boolean enabled);
}
