/*
 * Bundles touch, spinner and FunSDK result callbacks with handlers for loaded config JSON, system
 * info, copying inputs and sub audio/video clicks.
 */
package app.playback.ui;

import android.view.View;
import android.widget.AdapterView;

import com.lib.IFunSDKResult;

public interface PlaybackViewListener extends View.OnTouchListener,AdapterView.OnItemSelectedListener, IFunSDKResult{
    void onConfigLoaded(String json, String name);

    void requestSystemInfo();

    void copyInputsToConfig();

    void onSubAudioClick();

    void loadVideoFormat();

    void onSubVideoClick();
}
