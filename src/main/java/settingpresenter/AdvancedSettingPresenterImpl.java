/*
 * Sends three config requests at once and counts the replies down in pending. Each reply shows or
 * hides one entry, and the last reply ends the busy state.
 */
package settingpresenter;

import android.os.Message;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.bean.HandleConfigData;
import com.lib.bean.SystemFunctionBean;

import app.device2.DeviceManager;
import config.ByteConverter;
import settingcontract.AdvancedSettingPresenter;
import settingcontract.AdvancedSettingView;

/**
 * Decides which advanced settings of the current device are offered: the volume entry when the
 * device answers "fVideo.Volume", the wired network entry when it answers "NetWork.NetCommon",
 * and the peripherals entry when its SystemFunction reports 433 alarm accessories. The screen is
 * busy until all three answers are in.
 */
public class AdvancedSettingPresenterImpl implements AdvancedSettingPresenter {

    private static final String VOLUME = "fVideo.Volume";
    private static final String NET_COMMON = "NetWork.NetCommon";
    private static final String SYSTEM_FUNCTION = "SystemFunction";

    public AdvancedSettingView view;
    /**
     * This value is replaced by the id FunSDK.GetId issues for this listener, and every request
     * uses that id.
     */
    public int sdkId = 0xff00ff;
    /** Answers still awaited. */
    public int pending;

    public AdvancedSettingPresenterImpl(AdvancedSettingView view) {
        this.view = view;
        sdkId = FunSDK.GetId(sdkId, this);
    }

    @Override
    public void load() {
        String devId = DeviceManager.getInstance().currentDevId;
        view.showBusy();
        // Set to one per request below, so calling load again restarts the count.
        pending = 3;
        FunSDK.DevGetConfigByJson(sdkId, devId, SYSTEM_FUNCTION, 1024, -1, 5000, 0);
        FunSDK.DevGetConfigByJson(sdkId, devId, VOLUME, 1024, -1, 5000, 0);
        FunSDK.DevGetConfigByJson(sdkId, devId, NET_COMMON, 4096, -1, 5000, 0);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // Only 5128 replies that carry a config name are handled; any other message returns
        // without touching pending.
        if (msg.what != 5128 || msgContent.str == null) {
            return 0;
        }
        // A negative arg1 or missing data hides the entry, so a config the device does not answer
        // is not offered.
        boolean ok = msg.arg1 >= 0 && msgContent.pData != null;
        // Matched by prefix, so any reply name that starts with the volume config name counts as
        // the volume answer.
        if (msgContent.str.startsWith(VOLUME)) {
            view.setVoiceVisible(ok);
        } else if (NET_COMMON.equals(msgContent.str)) {
            view.setNetVisible(ok);
        } else if (SYSTEM_FUNCTION.equals(msgContent.str)) {
            boolean accessories = false;
            if (ok) {
                HandleConfigData result = new HandleConfigData();
                if (result.getDataObj(ByteConverter.bytesToText(msgContent.pData), SystemFunctionBean.class)) {
                    SystemFunctionBean function = (SystemFunctionBean) result.getObj();
                    // Peripherals show only when the parse succeeds and Consumer433Alarm is set; a
                    // failed read or parse keeps them hidden.
                    accessories = function != null && function.AlarmFunction.Consumer433Alarm;
                }
            }
            view.setPeripheralVisible(accessories);
        } else {
            return 0;
        }
        // The third counted reply ends the busy state, and showResult with false closes it without
        // a message.
        if (--pending <= 0) {
            view.setBusyVisible(false);
            view.showResult(false, null);
        }
        return 0;
    }
}
