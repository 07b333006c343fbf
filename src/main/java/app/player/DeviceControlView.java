package app.player;

import android.content.Context;

/**
 * Operations a presenter calls to update the device playback screen.
 */
public interface DeviceControlView {
    Context getContext();

    void setDeviceName(final String name);

    void setProgress3(int progress);

    void setMuted(boolean mute);

    void setFullScreen(boolean isFull);

    void setChannel(final int channel);

    void showError(final boolean isToast, final String errorMessage);

    void refresh();
}
