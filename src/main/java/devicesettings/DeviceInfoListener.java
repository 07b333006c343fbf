package devicesettings;

import android.content.Context;

import com.lib.IFunSDKResult;
import com.lib.sdk.struct.SDBDeviceInfo;

/**
 * What the device list asks of its presenter: add, change or delete a device, and ask for device
 * states, SystemInfo or cached channel names. Extends IFunSDKResult for the replies.
 */
public interface DeviceInfoListener extends IFunSDKResult {
    void addDevice(SDBDeviceInfo info);

    void requestDeviceState(SDBDeviceInfo info, int seq);

    void changeDevice(SDBDeviceInfo info, int seq);

    void deleteDevice(SDBDeviceInfo info, int seq);

    void requestSystemInfo(SDBDeviceInfo info, int seq, boolean showDialog, boolean logErrors);

    boolean loadCachedChannels(Context context, int seq);

    boolean queryAllDeviceStates();
}
