package app.player;

import android.widget.SeekBar;

import com.lib.IFunSDKResult;

/**
 * Preview start, stop and seek events layered on IFunSDKResult callbacks.
 */
public interface PreviewCallback extends IFunSDKResult {
    void onStartPreview();

    void onStopPreview();

    void onSeekChanged(SeekBar seekBar, int progress, boolean fromUser);
}
