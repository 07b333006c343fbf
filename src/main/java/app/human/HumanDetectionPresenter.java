/*
 * Loads, edits and saves a device channel's human-detection config through FunSDK, reporting
 * outcomes to a HumanDetectionConfigView. The load is two-stage: requestRuleLimit asks for the
 * rule limits, their reply (5131) is parsed into channelRuleLimit and then triggers the
 * Detect.HumanDetection fetch (5128), whose parsed bean becomes humanDetection. The setters edit
 * that cached bean in place, and saveConfig sends it back; the set reply (5129) reports success.
 * Every call uses DeviceManager's current device and channel at the time it runs, so switching
 * device between stages mixes configs.
 */
package app.human;

import android.os.Message;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.bean.ChannelHumanRuleLimitBean;
import com.lib.bean.HandleConfigData;
import com.lib.bean.HumanDetectionBean;

import util.StringUtils2;

import app.device2.DeviceManager;

import config.ByteConverter;

import ui.ErrorReporter;

import humanview.HumanDetectionConfigView;

public class HumanDetectionPresenter implements IFunSDKResult {

    public HumanDetectionBean humanDetection;
    public ChannelHumanRuleLimitBean channelRuleLimit;
    public HumanDetectionConfigView listener;
    /**
     * Filled by FunSDK.GetId in the constructor; every request is sent with it so replies come
     * back to OnFunSDKResult.
     */
    public int msgId;

    public HumanDetectionPresenter(HumanDetectionConfigView listener) {
        this.listener = listener;
        msgId = FunSDK.GetId(msgId, this);
    }

    public void setHumanDetection(HumanDetectionBean humanDetection) {
        this.humanDetection = humanDetection;
    }

    public HumanDetectionBean getHumanDetection() {
        return humanDetection;
    }

    /**
     * Does nothing before the config has loaded, like every setter here, so edits made too early
     * are dropped.
     */
    public void setEnable2(boolean checked) {
        if (humanDetection != null) {
            humanDetection.setEnable(checked);
        }
    }

    @Override
    public int OnFunSDKResult(Message message, MsgContent msgContent) {
        // Any negative result, whatever the stage, goes only to the error reporter; the listener
        // gets no get or set callback then.
        if (message.arg1 < 0) {
            ErrorReporter.getInstance().handleError(message.what, message.arg1, msgContent.str, false);
            return 0;
        }
        switch (message.what) {
            case 5128: {
                if (StringUtils2.isEqual(msgContent.str, "Detect.HumanDetection")) {
                    if (msgContent.pData != null) {
                        HandleConfigData<HumanDetectionBean> msgData = new HandleConfigData<>();
                        if (msgData.getDataObj(ByteConverter.bytesToString(msgContent.pData), HumanDetectionBean.class)) {
                            humanDetection = msgData.getObj();
                            if (humanDetection != null) {
                                if (this.listener != null) this.listener.onGetConfigResult(true);
                                // Leaving the switch here skips the failure callback below, so the
                                // listener hears exactly one result per matching reply.
                                break;
                            }
                        }
                    }
                    if (this.listener != null) this.listener.onGetConfigResult(false);
                }
                break;
            }
            case 5129: {
                if (StringUtils2.isEqual(msgContent.str, "Detect.HumanDetection")) {
                    if (listener != null) this.listener.onSetConfigResult(true);
                }
                break;
            }
            // Reply to requestRuleLimit; the two accepted names match its two request branches
            // (per-channel name or the plain HumanRuleLimit).
            case 5131: {
                String channelRLSet = HandleConfigData.getFullName("ChannelHumanRuleLimit", DeviceManager.getInstance().currentChannel);
                if (StringUtils2.isEqual(msgContent.str, channelRLSet) || StringUtils2.isEqual(msgContent.str,
                        "HumanRuleLimit")) {
                    HandleConfigData<ChannelHumanRuleLimitBean> msgData = new HandleConfigData<>();
                    if (msgData.getDataObj(ByteConverter.bytesToString(msgContent.pData), ChannelHumanRuleLimitBean.class)) {
                        channelRuleLimit = msgData.getObj();
                        // The detection config is fetched only after the limits parse, so the
                        // listener's true result means both are loaded.
                        FunSDK.DevGetConfigByJson(msgId, DeviceManager.getInstance().currentDevId, "Detect.HumanDetection", 4096, DeviceManager.getInstance().currentChannel, 5000, 0);
                    } else if (this.listener != null) {
                        this.listener.onGetConfigResult(false);
                    }
                }
                break;
            }
        }
        return 0;
    }

    public ChannelHumanRuleLimitBean getChannelRuleLimit() {
        return channelRuleLimit;
    }

    /**
     * Only the first pedestrian rule is read; with no bean or an empty rule list it returns 0, the
     * same as a real rule type 0.
     */
    public int getRuleType2() {
        if (this.humanDetection != null) {
            if (!this.humanDetection.getPedRules().isEmpty()) {
                return this.humanDetection.getPedRules().get(0).getRuleType();
            }
        }
        return 0;
    }

    public boolean isSupportArea() {
        if (channelRuleLimit != null) return channelRuleLimit.isSupportArea();
        return false;
    }

    public boolean isEnable2() {
        if (this.humanDetection != null) {
            return this.humanDetection.isEnable();
        }
        return false;
    }

    public boolean isSupportLine() {
        if (channelRuleLimit != null) return channelRuleLimit.isSupportLine();
        return false;
    }

    /**
     * Like the other getters, false stands for both "disabled" and "not loaded yet".
     */
    public boolean isPedRuleEnable() {
        if (this.humanDetection != null) {
            if (!this.humanDetection.getPedRules().isEmpty()) {
                return this.humanDetection.getPedRules().get(0).isEnable();
            }
        }
        return false;
    }

    /**
     * Writes the type into rule 0 only; other rules in the list stay as loaded.
     */
    public void setRuleType2(int position) {
        if (this.humanDetection != null) {
            if (!this.humanDetection.getPedRules().isEmpty()) {
                this.humanDetection.getPedRules().get(0).setRuleType(position);
            }
        }
    }

    public boolean isShowTrack() {
        if (this.humanDetection != null) {
            return this.humanDetection.isShowTrack();
        }
        return false;
    }

    public boolean isChannelShowTrack() {
        if (channelRuleLimit != null) return channelRuleLimit.isShowTrack();
        return false;
    }

    /**
     * Sends the whole cached bean wrapped under the channel's full config name; without a loaded
     * bean nothing is sent and no callback follows.
     */
    public void saveConfig() {
        if (this.humanDetection == null) return;
        FunSDK.DevSetConfigByJson(msgId, DeviceManager.getInstance().currentDevId, "Detect.HumanDetection",
                HandleConfigData.getSendData(HandleConfigData.getFullName("Detect.HumanDetection", DeviceManager.getInstance().currentChannel), "0x08",
                        humanDetection), DeviceManager.getInstance().currentChannel, 5000, 0);
    }

    public void setRuleEnable(boolean checked) {
        if (this.humanDetection != null) {
            if (!this.humanDetection.getPedRules().isEmpty()) {
                this.humanDetection.getPedRules().get(0).setEnable(checked);
            }
        }
    }

    public void setShowTrack(boolean isChecked) {
        if (this.humanDetection != null) {
            this.humanDetection.setShowTrack(isChecked);
        }
    }

    /**
     * Devices reporting human-detection support are asked per channel with command 1362; others
     * get command 1360 with no channel (-1).
     */
    public void requestRuleLimit() {
        if (DeviceManager.getInstance().isSupportHumanDetection()) {
            String js = HandleConfigData.getFullName("ChannelHumanRuleLimit", DeviceManager.getInstance().currentChannel);
            FunSDK.DevCmdGeneral(msgId, DeviceManager.getInstance().currentDevId, 1362, js, DeviceManager.getInstance().currentChannel, 5000, null, -1, 0);
        } else {
            FunSDK.DevCmdGeneral(msgId, DeviceManager.getInstance().currentDevId, 1360, "HumanRuleLimit", -1, 5000, null, -1, 0);
        }

    }
}
