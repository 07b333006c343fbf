/*
 * Adds a callback carrying one result string to the FunSDK result interface.
 */
package app.callback;

import com.lib.IFunSDKResult;

public interface ResultCallback extends IFunSDKResult {
    void onResultString(String result);
}
