package usercontract;

import com.lib.IFunSDKResult;

/**
 * Presenter side of the user info screen; the SDK results arrive through OnFunSDKResult.
 */
public interface UserInfoCallback extends IFunSDKResult {
}
