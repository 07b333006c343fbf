package app.playback.ui;

import android.content.Context;

import devconfig.ConfigParam;

/**
 * Calls a presenter makes on the playback screen. The three player-listener methods each take the
 * device configuration they apply to.
 */
public interface PlaybackView {

    void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void setPlayerListener(ConfigParam configParam);
    void setMuted(boolean muted);
    void setRecording(boolean recording);
    void addPlayerListener(ConfigParam configParam);
    void removePlayerListener(ConfigParam configParam);
    void setFullScreen(boolean fullScreen);
    int convertOrientation(int orientation);
    void release();

    void setLoading(boolean loading);
    void onProgressChanged2(int progress, int total);

    Context getContext();

    void setPlaying(boolean playing);

    void setSoundEnabled(boolean enabled);

    void setControlsVisible(boolean visible);
}
