package app.device.info;

import com.lib.IFunSDKResult;
import com.lib.bean.DEV_StatusNatInfo_JSON;
import com.lib.bean.DEV_SystemInfo_JSON;

/**
 * What the device about screen asks of its presenter: the NAT and SystemInfo holders, the
 * upgrade state, online or file upgrades, time sync, the QR code and reboot. It also receives SDK
 * results through the inherited IFunSDKResult callback.
 */
public interface DeviceNetInfoView extends IFunSDKResult {
    DEV_StatusNatInfo_JSON getNatStatus();

    int getUpgradeState();

    void requestDeviceInfo();

    void startOnlineUpgrade();

    void showSyncTimeDialog();

    void showDeviceQrCode(String devId);

    void startUpgradeByFile(String path);

    void setUpgradeState(int state);

    DEV_SystemInfo_JSON getSystemInfo();

    void showRebootDialog();

    void setNatStatus(DEV_StatusNatInfo_JSON status);

    void setSystemInfo(DEV_SystemInfo_JSON info);
}
