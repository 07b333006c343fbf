package renrania;

import android.content.Context;

/**
 * Contract for the digital-human detection screen. Both flag setters take the human, voice, camera
 * and pir switches in that order.
 */
public interface DigitalHumanScreen {

    void setDetectionFlags(boolean human, boolean voice, boolean camera, boolean pir, int recordTime);

    void onRequestSent(int result, String requestName, int errorCode);

    void setLoading(boolean loading);

    void setVisible(boolean visible);

    Context getContext();

    void showErrorDialog();

    void showRecordResult(int result, String message, int errorCode);

    /**
     * Uses the same switch order as setDetectionFlags, plus record and autoImage.
     */
    void applyRuleSettings(boolean human, boolean voice, boolean camera, boolean pir, boolean record, int recordTime, boolean autoImage);

    void setEnabled2(boolean enabled);

    void setLinked(boolean linked);
}
