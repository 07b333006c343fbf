package alarm.view;

import com.lib.IFunSDKResult;

/**
 * Adds a notice that alarm configuration has loaded to FunSDK result delivery, and a release
 * for when the screen is destroyed.
 */
public interface AlarmResultCallback extends IFunSDKResult {
    void onAlarmConfigLoaded();

    void release();
}
