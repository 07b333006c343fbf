package app.player;

import android.widget.SeekBar;

import com.lib.IFunSDKResult;

/**
 * Loading, saving and changing the device volume, layered on IFunSDKResult callbacks.
 */
public interface PreviewCallback extends IFunSDKResult {
    void loadVolume();

    void saveVolume();

    void onVolumeChanged(SeekBar seekBar, int progress, boolean fromUser);
}
