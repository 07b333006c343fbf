package app.playback.listener;

/**
 * Called when the alarm search of AlarmQuery reports back; the flag tells whether it succeeded.
 */
public interface OnModeChangeListener {
    void onAlarmListResult(boolean success);
}
