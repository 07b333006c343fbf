package settingcontract;

import com.lib.IFunSDKResult;

/**
 * Presenter side of the advanced device settings screen.
 */
public interface AdvancedSettingPresenter extends IFunSDKResult {
    /** Asks the current device which of the advanced settings it offers. */
    void load();
}
