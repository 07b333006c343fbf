package app.device.info;

import com.lib.IFunSDKResult;
import com.lib.bean.DEV_StatusNatInfo_JSON;
import com.lib.bean.DEV_SystemInfo_JSON;

/**
 * View contract for the device network info screen. It also receives SDK results through the
 * inherited IFunSDKResult callback.
 */
public interface DeviceNetInfoView extends IFunSDKResult {
    DEV_StatusNatInfo_JSON getNatStatus();

    int getNatState();

    void refreshView();

    void showProgress();

    void hideProgress();

    void setTitle(String title);

    void showError(String error);

    void setPort(int port);

    DEV_SystemInfo_JSON getSystemInfo();

    void saveNatConfig();

    void setNatStatus(DEV_StatusNatInfo_JSON status);

    void setSystemInfo(DEV_SystemInfo_JSON info);
}
