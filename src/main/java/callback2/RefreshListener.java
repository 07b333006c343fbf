/*
 * A FunSDK result receiver that can also be told to refresh.
 */
package callback2;

import com.lib.IFunSDKResult;

public interface RefreshListener extends IFunSDKResult {

    void onRefresh();

}
