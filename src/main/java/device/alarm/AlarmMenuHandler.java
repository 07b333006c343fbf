package device.alarm;

import android.os.Message;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.bean.HandleConfigData;
import com.lib.bean.SystemFunctionBean;

import app.callback.BooleanCallback;
import app.callback.ResultCallback;
import app.device2.DeviceManager;
import config.ByteConverter;

/**
 * Behind the alarm settings menu: reads the current device's SystemFunction and reports whether
 * the intelligent alert (human detection rules) entry applies, which is when the device reports
 * human detection (PEAInHumanPed) or the channel is listed as supporting it.
 */
public class AlarmMenuHandler implements ResultCallback {

    public BooleanCallback callback;
    public int sdkId = 0xff00ff;

    public AlarmMenuHandler(BooleanCallback callback) {
        this.callback = callback;
        sdkId = FunSDK.GetId(sdkId, this);
    }

    /** Reads the named config (the menu asks for "SystemFunction"). */
    @Override
    public void onResultString(String configName) {
        FunSDK.DevGetConfigByJson(sdkId, DeviceManager.getInstance().currentDevId, configName,
                4096, -1, 5000, 0);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        if (msg.what != 5128 || !"SystemFunction".equals(msgContent.str)) {
            return 0;
        }
        boolean support = DeviceManager.getInstance().isSupportHumanDetection();
        if (msg.arg1 >= 0 && msgContent.pData != null) {
            HandleConfigData result = new HandleConfigData();
            if (result.getDataObj(ByteConverter.bytesToString(msgContent.pData), SystemFunctionBean.class)) {
                SystemFunctionBean function = (SystemFunctionBean) result.getObj();
                support = support || (function != null && function.AlarmFunction.PEAInHumanPed);
            }
        }
        callback.onChanged(support);
        return 0;
    }
}
