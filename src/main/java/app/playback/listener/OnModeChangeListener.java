package app.playback.listener;

/**
 * Called when the playback mode changes; the flag tells whether the new mode is vertical.
 */
public interface OnModeChangeListener {
    void onModeChanged(boolean vertical);
}
