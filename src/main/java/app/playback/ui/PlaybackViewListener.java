package app.playback.ui;

import android.view.View;
import android.widget.AdapterView;

import com.lib.IFunSDKResult;

/**
 * One listener type for touch, list selection and FunSDK results.
 */
public interface PlaybackViewListener extends View.OnTouchListener,AdapterView.OnItemSelectedListener, IFunSDKResult{
    void showHint(String title, String message);

    void hideControls();

    void onRetry();

    void showControls();

    void onBack();

    void onSwitchMode();
}
