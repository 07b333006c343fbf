/*
 * Adds a device through FunSDK and reports the outcome to an AlarmListener. addDevice sends the
 * serialised device info under a freshly acquired id, then stores its login name and password
 * locally, keyed by the st_0_Devmac text. The reply arrives later in OnFunSDKResult. Only message
 * 5004 is forwarded there, and success means arg1 is zero or more.
 */
package device;

import android.os.Message;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDBDeviceInfo;

import config.ByteConverter;

import listener.AlarmListener;

public class DeviceAddHandler implements IFunSDKResult {

    public int sdkId = 16711935;
    public AlarmListener handler;

    public DeviceAddHandler(AlarmListener handler) {
        this.handler = handler;
    }

    public void addDevice(SDBDeviceInfo devInfo) {

        FunSDK.SysAddDevice(acquireId(), ByteConverter.toBytes(devInfo), "", "", 0);
        FunSDK.DevSetLocalPwd(
                ByteConverter.toText(devInfo.st_0_Devmac),
                ByteConverter.toText(devInfo.st_4_loginName),
                ByteConverter.toText(devInfo.st_5_loginPsw));
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {

        switch (msg.what) {

            case 5004: {
                handler.onAddDeviceResult(msg.arg1 >= 0, msg.what, msg.arg1, msgContent.str);
                break;
            }
        }
        return 0;
    }

    synchronized public int acquireId() {
        sdkId = FunSDK.GetId(sdkId, this);
        return sdkId;
    }

}
