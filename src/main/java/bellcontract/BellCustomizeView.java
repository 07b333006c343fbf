package bellcontract;

import android.content.Context;

/**
 * The alarm bell customizing screen: a voice made from text or recorded, listened to and
 * uploaded to the device.
 */
public interface BellCustomizeView {
    Context getContext();

    /**
     * A voice was made from text or read from a file: errorCode 0 or more when it can be used,
     * -2 when the file is too large, other negative values when it is not usable.
     */
    void onFileChecked(boolean isChecked, int errorCode);

    /** Seconds recorded so far. */
    void updateTimerText(int seconds);

    /** Seconds of the voice being listened to. */
    void updateProgressText(int seconds);

    /** 0 idle, 1 recording, 2 recorded. */
    void onRecordStateChanged(int state);

    void onRecordStop();

    void onUploadComplete(boolean isSuccess);
}
