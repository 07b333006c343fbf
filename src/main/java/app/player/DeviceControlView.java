package app.player;

import android.content.Context;

/**
 * Operations a presenter calls to update the device volume screen.
 */
public interface DeviceControlView {
    Context getContext();

    void setVolumeText(final String text);

    void setVolumeMax(int max);

    void setVolumeEnabled(boolean enabled);

    void setLoadingCancelable(boolean cancelable);

    void setVolume(final int volume);

    void setLoading(final boolean show, final String message);

    void showLoading();
}
