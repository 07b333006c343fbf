package listener;

/**
 * Player state changes: the source (7 record playback, 6 live preview, -1 other), the window
 * channel and the new state.
 */
public interface OnPlaybackSeekListener {
    void onPlayStateChanged(int source, int channel, int state);
}
