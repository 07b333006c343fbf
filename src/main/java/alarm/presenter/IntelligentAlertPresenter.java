/*
 * Loads one channel's motion-detection alarm settings through FunSDK, along with the
 * human-detection, face-detection and voice-tip settings that go with them, and passes the parsed
 * values to a DigitalHumanScreen callback. Loading is a chain: loadConfig asks only for the motion
 * config, and each reply handled in OnFunSDKResult sends the next request. That reply leads to
 * SystemFunction, then the rule-limit and face-support commands, then the human and face configs.
 * A separate branch asks for the digital-human ability, or sets the browser language and then the
 * voice tip types. The setters only change the config objects held in the fields. saveConfig
 * starts a second chain that saves motion, then human, then face detection, and closes the screen
 * at the end.
 */
package alarm.presenter;

import android.os.Message;

import renrania.DigitalHumanScreen;
import renrania.HumanDetectionView;

import com.lib.DevSDK;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.bean.AbilityVoiceTip;
import com.lib.bean.ChannelHumanRuleLimitBean;
import com.lib.bean.DigitalHumanAbility;
import com.lib.bean.HandleConfigData;
import com.lib.bean.HumanDetectionBean;
import com.lib.bean.SystemFunctionBean;
import com.mobile.myeye.entity.CommonAlarmConfig;
import com.mobile.myeye.entity.FaceDetectionConfig;
import com.mobile.myeye.setting.IPCAlarmActivity;

import app.util.AppUtils;
import util.StringUtils2;

import app.device2.DeviceManager;

import config.ByteConverter;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntelligentAlertPresenter implements HumanDetectionView {
    /**
     * Holds the parsed motion-detect config. It stays null until the first motion reply arrives,
     * and most setters do nothing while it is null.
     */
    public CommonAlarmConfig alarmConfig;
    public String devId;
    public FaceDetectionConfig faceConfig;
    public HumanDetectionBean humanDetection;
    public ChannelHumanRuleLimitBean humanRuleLimit;
    public DigitalHumanAbility digitalHumanAbility;
    public DigitalHumanScreen callback;
    public int channel;
    /**
     * Starting value handed to FunSDK.GetId; obtainFunSdkId overwrites it with the returned id,
     * which every later request uses.
     */
    public int funSdkId = 0xFF00FF;
    /**
     * Filled from the Ability.VoiceTipType reply and null before that, so getVoiceTips can return
     * null early on.
     */
    public List<AbilityVoiceTip.VoiceTip> voiceTips;

    public IntelligentAlertPresenter(DigitalHumanScreen screen, String deviceId, int channelId) {
        this.callback = screen;
        this.devId = deviceId;
        this.channel = channelId;
        // Gets the FunSDK id before any request is sent, so that later calls reuse the same stored
        // id.
        obtainFunSdkId();
    }

    @Override
    public void setHumanDetection(HumanDetectionBean humanDetectionBean) {
        humanDetection = humanDetectionBean;
    }

    @Override
    public HumanDetectionBean getHumanDetection() {
        return humanDetection;
    }

    @Override
    public void saveConfig() {
        // A save needs the motion config to be loaded; without it this call sends nothing and the
        // save chain never starts.
        if (alarmConfig != null) {
            // Writes this channel's record and snapshot flags into their masks with
            // DevSDK.SetSelectHex, so the masks that are sent match the toggles.
            alarmConfig.setRecordMask(DevSDK.SetSelectHex(alarmConfig.getRecordMask(), channel, alarmConfig.isRecord()));
            alarmConfig.setSnapShotMask(DevSDK.SetSelectHex(alarmConfig.getSnapShotMask(), channel, alarmConfig.isSnap()));
            FunSDK.DevSetConfigByJson(obtainFunSdkId(), devId, "Detect.MotionDetect", alarmConfig.getSendMsg(), channel, 5000, 0);
        }
    }

    /**
     * Like the other setters, this only edits the loaded config in memory. Nothing reaches the
     * device until saveConfig, and the call is dropped if the config is not loaded yet.
     */
    @Override
    public void setHumanEnabled(boolean isOpen) {
        if (humanDetection != null) {
            humanDetection.setEnable(isOpen);
        }
    }

    @Override
    public List<AbilityVoiceTip.VoiceTip> getVoiceTips() {
        return voiceTips;
    }

    @Override
    public void loadConfig() {
        // Only the first request of the load chain is sent here; every later request is triggered
        // from a reply in OnFunSDKResult.
        FunSDK.DevGetConfigByJson(obtainFunSdkId(), devId, "Detect.MotionDetect", 4096, channel, 5000, 0);
    }

    @Override
    public void setSensitivity(int sensitivity) {
        if (alarmConfig != null) {
            alarmConfig.setLevel(sensitivity);
        }
    }

    /**
     * Only the first pedestrian rule is touched; with no rules this does nothing.
     */
    @Override
    public void setPedRuleEnabled(boolean isOpen) {
        if (humanDetection != null && !humanDetection.getPedRules().isEmpty()) {
            humanDetection.getPedRules().get(0).setEnable(isOpen);
        }
    }

    @Override
    public void setVoiceType(int voiceType) {
        if (alarmConfig != null) {
            alarmConfig.setVoiceType(voiceType);
        }
    }

    /**
     * Sorts replies by message.what: 5128 is a config read, 5131 a general command and 5129 a
     * config save, and any other value is ignored. Every path returns 0.
     */
    @Override
    public int OnFunSDKResult(Message message, MsgContent msgContent) {
        int what = message.what;
        // Reply to a config request
        if (what == 5128) {
            int arg1 = message.arg1;
            // A negative arg1 on a read is reported through onLoadError, and the load chain stops.
            if (arg1 < 0) {
                callback.onLoadError(what, msgContent.str, arg1);
                return 0;
            } else if ("Detect.MotionDetect".equals(msgContent.str)) {
                // The object is created once and then reused, so a second reply is parsed into the
                // same config.
                if (this.alarmConfig == null) {
                    this.alarmConfig = new CommonAlarmConfig("Detect.MotionDetect");
                }
                // The chain only continues when onParse returns 100; any other result ends loading
                // at the motion step.
                if (this.alarmConfig.onParse(ByteConverter.bytesToString(msgContent.pData)) == 100) {
                    int level;
                    // Map the device level onto 1, 3 or 6; anything else becomes -1
                    switch (alarmConfig.getLevel()) {
                        case 1:
                        case 2:
                            level = 1;
                            break;
                        case 3:
                        case 4:
                            level = 3;
                            break;
                        case 5:
                        case 6:
                            level = 6;
                            break;
                        default:
                            level = -1;
                            break;
                    }
                    // The mapped level is written back into the config, so a later save sends it.
                    // For example, a device level of 4 becomes 3 and is saved as 3.
                    this.alarmConfig.setLevel(level);
                    callback.setDetectionFlags(this.alarmConfig.getEnable(), this.alarmConfig.isRecord(), this.alarmConfig.isSnap(), this.alarmConfig.getMessage(), this.alarmConfig.getLevel());
                    // SystemFunction is asked for with channel -1, and only after alarmConfig is
                    // parsed. The voice-tip step further down reads alarmConfig and depends on
                    // this order.
                    FunSDK.DevGetConfigByJson(obtainFunSdkId(), devId, "SystemFunction", 4096, -1, 5000, 0);
                }
                return 0;
            } else if ("SystemFunction".equals(msgContent.str)) {
                HandleConfigData handleConfigData = new HandleConfigData();
                if (handleConfigData.getDataObj(ByteConverter.bytesToString(msgContent.pData), SystemFunctionBean.class)) {
                    SystemFunctionBean systemFunctionBean = (SystemFunctionBean) handleConfigData.getObj();
                    // Either capability flag is enough to start both the rule-limit command and
                    // the face-support command; their replies come back in the 5131 branch.
                    if (systemFunctionBean.AlarmFunction.PEAInHumanPed || DeviceManager.getInstance().isSupportHumanDetection()) {
                        requestHumanRuleLimit();
                        requestFaceDetectSupport();
                    }
                    // HumanDectionNVRNew takes priority. When it is set, the digital-human ability
                    // is fetched and the browser-language and voice-tip steps are skipped.
                    if (systemFunctionBean.AlarmFunction.HumanDectionNVRNew) {
                        FunSDK.DevGetConfigByJson(obtainFunSdkId(), devId, "NetUse.DigitalHumanAbility", 4096, channel, 5000, 1);
                    } else if (systemFunctionBean.OtherFunction.SupportAlarmVoiceTipsType) {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("Name", "BrowserLanguage");
                            JSONObject language = new JSONObject();
                            json.put("BrowserLanguage", language);
                            language.put("BrowserLanguageType", IPCAlarmActivity.languageCode(AppUtils.getLanguageName(callback.getContext())));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The language object is sent even if building it threw a JSONException.
                        // The save reply for BrowserLanguage is what triggers the voice-tip
                        // request.
                        FunSDK.DevSetConfigByJson(obtainFunSdkId(), devId, "BrowserLanguage", json.toString(), -1, 5000, 0);
                    }
                    return 0;
                }
                return 0;
            } else if ("Detect.FaceDetection".equals(msgContent.str)) {
                // The face detection row is shown before parsing, so it shows even when the face
                // config fails to parse.
                callback.setFaceDetectionVisible(true);
                if (faceConfig == null) {
                    faceConfig = new FaceDetectionConfig("Detect.FaceDetection");
                }
                if (faceConfig.onParse(ByteConverter.bytesToString(msgContent.pData)) == 100) {
                    callback.setFaceDetectionChecked(faceConfig.getEnable());
                }
                return 0;
            } else if ("Detect.HumanDetection".equals(msgContent.str)) {
                HandleConfigData handleConfigData = new HandleConfigData();
                if (handleConfigData.getDataObj(ByteConverter.bytesToString(msgContent.pData), HumanDetectionBean.class)) {
                    humanDetection = (HumanDetectionBean) handleConfigData.getObj();
                    // If the parse yields no object, the screen gets no rule settings.
                    if (humanDetection == null) {
                        return 0;
                    }
                    // This relies on humanRuleLimit having been stored, which happens just before
                    // human detection is requested. Only the first pedestrian rule is read; with
                    // no rules the rule reads as type 0, off.
                    boolean hasRule = !humanDetection.getPedRules().isEmpty();
                    callback.applyRuleSettings(humanRuleLimit.isShowTrack(), humanRuleLimit.isSupportLine(), humanRuleLimit.isSupportArea(), humanDetection.isEnable(), humanDetection.isShowTrack(), hasRule ? humanDetection.getPedRules().get(0).getRuleType() : 0, hasRule && humanDetection.getPedRules().get(0).isEnable());

                    return 0;
                }
                return 0;
            } else if ("NetUse.DigitalHumanAbility".equals(msgContent.str)) {
                this.digitalHumanAbility = new DigitalHumanAbility();
                // The linkage row appears only when the ability parses, human detection is
                // reported, and at least one of alarm light or voice tips is supported.
                if (digitalHumanAbility.onParse(ByteConverter.bytesToString(msgContent.pData), "NetUse.DigitalHumanAbility") && digitalHumanAbility.isHumanDection() && (digitalHumanAbility.isSupportAlarmLinkLight() || digitalHumanAbility.isSupportAlarmVoiceTips())) {
                    callback.setIpcLinkageVisible(true);
                    return 0;
                }
                return 0;
            } else {
                if (msgContent.str.equals("Ability.VoiceTipType")) {
                    AbilityVoiceTip abilityVoiceTip = new AbilityVoiceTip();
                    if (!abilityVoiceTip.onParse(ByteConverter.bytesToText(msgContent.pData))) {
                        return 0;
                    }
                    voiceTips = abilityVoiceTip.voiceTipList;
                    // Marks as selected only the tip whose VoiceEnum equals the config's voice
                    // type and clears all the others. For example, voice type 2 selects only the
                    // tip with VoiceEnum 2.
                    for (int i = 0; i < voiceTips.size(); i++) {
                        AbilityVoiceTip.VoiceTip tip = voiceTips.get(i);
                        if (alarmConfig.getVoiceType() == tip.VoiceEnum) {
                            tip.selected = true;
                        } else {
                            tip.selected = false;
                        }
                    }
                    // A voice type of -1 leaves the voice switch hidden.
                    if (alarmConfig.getVoiceType() != -1) {
                        callback.showVoiceSwitch(alarmConfig.isVoiceEnable());
                    }
                }
            }
            return 0;
        }
        // Reply to a general device command
        if (what != 5129) {
            // Command replies other than 5131, or those with a negative arg1 or an empty payload,
            // are dropped.
            if (what != 5131 || message.arg1 < 0 || msgContent.pData == null || msgContent.pData.length <= 0) {
                return 0;
            }
            // The name is built from DeviceManager's current channel, not from this.channel. A
            // rule-limit reply is accepted when it matches that name or the plain
            // "HumanRuleLimit".
            String fullName = HandleConfigData.getFullName("ChannelHumanRuleLimit", DeviceManager.getInstance().currentChannel);
            if (msgContent.str.equals("ChannelSystemFunction@SupportFaceDetectV2")) {
                try {
                    JSONObject json = new JSONObject(ByteConverter.bytesToString(msgContent.pData));
                    if (!json.has("ChannelSystemFunction@SupportFaceDetectV2")) {
                        return 0;
                    }
                    JSONArray array = json.getJSONArray("ChannelSystemFunction@SupportFaceDetectV2");
                    // The array holds one entry per channel. For example, [1, 0] with channel 1
                    // gives support[1] = 0, so face detection is not requested.
                    int[] support = new int[array.length()];
                    for (int i = 0; i < array.length(); i++) {
                        support[i] = array.getInt(i);
                    }
                    // Face detection is only requested when this channel supports it
                    int index = channel;
                    // An index past the end of the array counts as unsupported, so a short array
                    // never causes an out-of-bounds read.
                    if (index >= support.length || support[index] != 1) {
                        return 0;
                    }
                    FunSDK.DevGetConfigByJson(obtainFunSdkId(), devId, "Detect.FaceDetection", 4096, channel, 5000, 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return 0;
            } else if (!StringUtils2.matches(msgContent.str, fullName) && !StringUtils2.matches(msgContent.str, "HumanRuleLimit")) {
                return 0;
            } else {
                HandleConfigData handleConfigData = new HandleConfigData();
                if (handleConfigData.getDataObj(ByteConverter.bytesToString(msgContent.pData), ChannelHumanRuleLimitBean.class)) {
                    // The limit is stored before human detection is requested, because the
                    // human-detection reply reads it straight away.
                    this.humanRuleLimit = (ChannelHumanRuleLimitBean) handleConfigData.getObj();
                    FunSDK.DevGetConfigByJson(obtainFunSdkId(), devId, "Detect.HumanDetection", 4096, channel, 5000, 0);
                }
                return 0;
            }
        }
        // Reply to a config save
        int arg1 = message.arg1;
        // A negative arg1 on a save is reported through showSaveError, the chain stops, and the
        // screen stays open.
        if (arg1 < 0) {
            callback.showSaveError(what, msgContent.str, arg1);
            return 0;
        } else if ("Detect.MotionDetect".equals(msgContent.str)) {
            // After the motion config is saved, human detection is saved next. Without it, the
            // chain stops and the screen closes.
            if (humanDetection == null) {
                callback.closeScreen();
                return 0;
            }
            // The human-detection object is wrapped under its full channel name before it is sent.
            // Its save reply leads on to the face step.
            FunSDK.DevSetConfigByJson(obtainFunSdkId(), devId, "Detect.HumanDetection", HandleConfigData.getSendData(HandleConfigData.getFullName("Detect.HumanDetection", channel), "0x08", humanDetection), channel, 5000, 0);
            return 0;
        } else if ("Detect.HumanDetection".equals(msgContent.str)) {
            // Face detection is saved only if its config was loaded; otherwise the chain ends here
            // and the screen closes.
            if (faceConfig != null) {
                FunSDK.DevSetConfigByJson(obtainFunSdkId(), devId, "Detect.FaceDetection", faceConfig.getSendMsg(), channel, 5000, 0);
                return 0;
            }
            callback.closeScreen();
            return 0;
        } else if ("Detect.FaceDetection".equals(msgContent.str)) {
            callback.closeScreen();
            return 0;
        } else {
            if (msgContent.str.equals("BrowserLanguage")) {
                // Only the BrowserLanguage save continues from here: it asks for the voice tip
                // types, whose reply fills voiceTips.
                FunSDK.DevGetConfigByJson(obtainFunSdkId(), this.devId, "Ability.VoiceTipType", 4096, -1, 5000, 0);
            }
            return 0;
        }
    }

    @Override
    public void setAlarmEnabled(boolean isOpen) {
        if (alarmConfig != null) {
            alarmConfig.setEnable(isOpen);
        }
    }

    @Override
    public void setVoiceEnabled(boolean isOpen) {
        if (alarmConfig != null) {
            alarmConfig.setVoiceEnable(isOpen);
        }
    }

    @Override
    public ChannelHumanRuleLimitBean getRuleLimit() {
        return humanRuleLimit;
    }

    /**
     * This is synchronized because the stored id is both read and replaced here. Every request
     * calls it, and each call passes the previous id and this object to FunSDK.GetId.
     */
    public synchronized int obtainFunSdkId() {
        int id;
        id = FunSDK.GetId(this.funSdkId, this);
        this.funSdkId = id;
        return id;
    }

    public void requestHumanRuleLimit() {
        // A device with human-detection support uses the per-channel command 1362 with the
        // channel's full name. Other devices use 1360 with "HumanRuleLimit" and channel -1. Both
        // replies are handled by the rule-limit branch in OnFunSDKResult.
        if (DeviceManager.getInstance().isSupportHumanDetection()) {
            FunSDK.DevCmdGeneral(obtainFunSdkId(), devId, 1362, HandleConfigData.getFullName("ChannelHumanRuleLimit", channel), channel, 5000, null, -1, 0);
            return;
        }
        FunSDK.DevCmdGeneral(obtainFunSdkId(), devId, 1360, "HumanRuleLimit", -1, 5000, null, -1, 0);
    }

    public void requestFaceDetectSupport() {
        // The reply carries one support value per channel, and OnFunSDKResult checks this
        // channel's entry before asking for the face config.
        FunSDK.DevCmdGeneral(obtainFunSdkId(), devId, 1362, "ChannelSystemFunction@SupportFaceDetectV2", 4096, 5000, null, -1, 0);
    }

    @Override
    public void setFaceDetectionEnabled(boolean isOpen) {
        if (faceConfig != null) {
            faceConfig.setEnable(isOpen);
        }
    }

    @Override
    public boolean isPushMessageEnabled() {
        // Reads alarmConfig without a null check, so callers need the motion config to be loaded
        // first.
        return alarmConfig.getMessage();
    }

    @Override
    public void setPedRuleType(int ruleType) {
        if (humanDetection != null) {
            // Changes only the first pedestrian rule. Unlike setPedRuleEnabled there is no empty
            // check, so this expects at least one rule to exist.
            humanDetection.getPedRules().get(0).setRuleType(ruleType);
        }
    }

    @Override
    public DigitalHumanAbility getDigitalHumanAbility() {
        return digitalHumanAbility;
    }

    @Override
    public void setShowTrack(boolean isOpen) {
        if (humanDetection != null) {
            humanDetection.setShowTrack(isOpen);
        }
    }

    @Override
    public void setSnapEnabled(boolean snap) {
        if (alarmConfig != null) {
            alarmConfig.setSnap(snap);
        }
    }

    @Override
    public void setPushMessageEnabled(boolean enabled) {
        if (alarmConfig != null) {
            alarmConfig.setMessage(enabled);
        }
    }

    @Override
    public void setRecordEnabled(boolean isOpen) {
        if (alarmConfig != null) {
            alarmConfig.setRecord(isOpen);
        }
    }
}
