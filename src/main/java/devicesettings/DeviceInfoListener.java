package devicesettings;

import android.content.Context;

import com.lib.IFunSDKResult;
import com.lib.sdk.struct.SDBDeviceInfo;

/**
 * Extends IFunSDKResult; each callback carries the device info plus a status, change type, update
 * type or flags.
 */
public interface DeviceInfoListener extends IFunSDKResult {
    void onDeviceInfo(SDBDeviceInfo info);

    void onDeviceStatus(SDBDeviceInfo info, int status);

    void onDeviceChanged(SDBDeviceInfo info, int changeType);

    void onDeviceUpdated(SDBDeviceInfo info, int updateType);

    void onDeviceFlags(SDBDeviceInfo info, int flagA, boolean flagB, boolean flagC);

    boolean isFeatureSupported(Context context, int featureId);

    boolean isDeviceOnline();
}
