package alarm.view;

import com.lib.IFunSDKResult;

/**
 * Adds a notice that alarm configuration has loaded to FunSDK result delivery.
 */
public interface AlarmResultCallback extends IFunSDKResult {
    void onAlarmConfigLoaded();
}
