/*
 * Declares a FunSDK result receiver that also exposes the MyEyeApplication instance.
 */
package app;

import com.lib.IFunSDKResult;
import com.mobile.myeye.MyEyeApplication;

public interface AppHolder extends IFunSDKResult {

    MyEyeApplication getApp();

}
