package app.playback.listener;

/**
 * Reports a control's new state so the UI can redraw it.
 */
public interface OnControlStateListener {
    void onSoundChanged(boolean enabled);

    /**
     * A recording change also tells whether recording is available at all.
     */
    void onRecordStateChanged(boolean recording, boolean available);

    void onPtzChanged(boolean enabled);

    void onZoomChanged(boolean zoomed);

    void onFullScreenChanged(boolean fullScreen);

    void onLoadingChanged(boolean loading);
}
