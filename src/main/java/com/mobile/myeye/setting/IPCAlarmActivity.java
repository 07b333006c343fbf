/*
 * Lets the user switch an IPC channel's alarm light and alarm voice on or off and choose the alarm
 * voice type, reading and writing the device's Detect.MotionDetectIPC config through FunSDK.
 * initData checks the intent extras, shows only the rows that the DigitalHumanAbility supports,
 * and requests the config. Each SDK reply then arrives in OnFunSDKResult. When voice types are
 * supported, the replies form a chain: the motion config is read, a BrowserLanguage value is
 * written, and Ability.VoiceTipType is read to fill voiceTips. Saving, from the save button or
 * from saveVoiceType, sends the shared motionDetect object back and closes either the screen or
 * the voice fragment on success.
 */
package com.mobile.myeye.setting;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.base.BaseActivity;
import app.util.AppUtils;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.bean.AbilityVoiceTip;
import com.lib.bean.DigitalHumanAbility;
import com.lib.bean.MotionDetectIPC;
import com.mobile.myeye.fragment.AlarmVoiceFragment;
import com.taba.cctvpro.R;

import config.ByteConverter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ui.ErrorReporter;
import ui.dialog.LoadingDialog;

public class IPCAlarmActivity extends BaseActivity {

    public TextView channelNameView;

    /**
     * Channel index from the devChn extra. It is -1 when the extra is missing, and initData
     * rejects that.
     */
    public int channel;
    public String devSn;
    /**
     * Capabilities passed in the data extra. Row visibility, the parse step and the save step all
     * check it.
     */
    public DigitalHumanAbility ability;
    /**
     * Parsed device config. It stays null until a Detect.MotionDetectIPC reply parses, and is then
     * edited in place and resent on save.
     */
    public MotionDetectIPC motionDetect;

    /**
     * Created on the first tap of the voice type row and reused afterwards, so the same instance
     * is shown again after back or a save removes it.
     */
    public AlarmVoiceFragment voiceFragment;
    /**
     * Filled only from the Ability.VoiceTipType reply, which is requested after motionDetect has
     * been parsed. The voice type row ignores taps while this is null, so motionDetect is always
     * set when that row uses it.
     */
    public List<AbilityVoiceTip.VoiceTip> voiceTips;


    @Override
    public void initData(Bundle bundle) {
        setContentView(R.layout.activity_ipc_alarm);
        channelNameView = (TextView) findViewById(R.id.tv_channel_name);
        findViewById(R.id.rl_alarm_voice_type).setOnClickListener(this);
        bindCheckBox(R.id.iv_alarm_light);
        bindCheckBox(R.id.iv_alarm_voice);

        initData();
    }

    @Override
    public void onViewClick(int viewId) {
        switch (viewId) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.rl_alarm_voice_type:
                if (voiceTips == null) {
                    return;
                }

                // On the first tap the fragment is created with the tip list and the handler
                // returns. On later taps the fragment is added again and then the current device
                // voice type is selected.
                if (voiceFragment == null) {
                    voiceFragment = new AlarmVoiceFragment();
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("data", (ArrayList) voiceTips);
                    voiceFragment.setArguments(bundle);
                    getSupportFragmentManager()
                            .beginTransaction().replace(R.id.rl_fragment, voiceFragment).commit();
                    return;
                }

                getSupportFragmentManager().beginTransaction().replace(R.id.rl_fragment, voiceFragment).commitNow();
                voiceFragment.selectVoiceEnum(motionDetect.getVoiceType());
                break;
            case R.id.tv_save:
                // Nothing can be saved before the config has been read, so a tap while it is
                // loading does nothing.
                if (ability == null || motionDetect == null) {
                    return;
                }

                // Only the switches the device supports are copied, so the other fields keep the
                // values read from the device. getIntValue is nonzero when the box is checked.
                if (ability.isSupportAlarmLinkLight()) {
                    motionDetect.setTipEnable(getIntValue(R.id.iv_alarm_light) != 0);
                }

                if (ability.isSupportAlarmVoiceTips()) {
                    motionDetect.setVoiceEnable(getIntValue(R.id.iv_alarm_voice) != 0);
                }

                LoadingDialog.show(FunSDK.TS("Saving2"));
                FunSDK.DevSetConfigByJson(allocHandle(), devSn, "Detect.MotionDetectIPC",
                        motionDetect.getSendMsg(), channel, 5000, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Sets the chosen voice enum on the loaded config and sends the whole config. The reply is
     * handled like a save from the button. It needs motionDetect to be loaded already.
     */
    public void saveVoiceType(int voiceEnum) {
        motionDetect.setVoiceType(voiceEnum);
        LoadingDialog.show(FunSDK.TS("Saving2"));
        FunSDK.DevSetConfigByJson(allocHandle(), devSn, "Detect.MotionDetectIPC", motionDetect.getSendMsg(),
                channel, 5000, 0);
    }

    public final void initData() {
        ability = (DigitalHumanAbility) getIntent().getSerializableExtra("data");
        devSn = getIntent().getStringExtra("devSn");
        channel = getIntent().getIntExtra("devChn", -1);

        // Closes the screen with a toast in any of these cases: the ability is missing, human
        // detection is off, neither light nor voice tips are supported, the serial is null or
        // empty, or the channel is negative. For example, a missing devChn extra gives -1.
        if (ability == null || (!ability.isHumanDection() || (!ability.isSupportAlarmLinkLight() && !ability.isSupportAlarmVoiceTips()))
                || devSn == null || devSn.length() == 0 || channel < 0) {
            Toast.makeText(this, FunSDK.TS("EE_ACCOUNT_PARMA_ABNORMAL"), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Shown one-based, so channel 0 appears as 1.
        channelNameView.setText(FunSDK.TS("Channel_number") + " : " + (channel + 1));

        if (ability.isSupportAlarmVoiceTips()) {
            findViewById(R.id.rl_alarm_voice).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.rl_alarm_voice).setVisibility(View.GONE);
        }

        if (ability.isSupportAlarmLinkLight()) {
            findViewById(R.id.rl_alarm_light).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.rl_alarm_light).setVisibility(View.GONE);
        }

        // 是否支持多语言配置
        if (ability.isSupportAlarmVoiceTipsType()) {
            findViewById(R.id.rl_alarm_voice_type).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.rl_alarm_voice_type).setVisibility(View.GONE);
        }

        LoadingDialog.show(FunSDK.TS("Loading_Cfg2"));
        // Requests up to 4096 bytes of config with a 5000 ms timeout. The data comes back in
        // OnFunSDKResult.
        FunSDK.DevGetConfigByJson(allocHandle(), devSn, "Detect.MotionDetectIPC", 4096, channel,
                5000, 0);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open voice type fragment and keeps the screen open.
        if (voiceFragment != null && voiceFragment.isVisible()) {
            getSupportFragmentManager().beginTransaction().remove(voiceFragment).commit();
            return;
        }

        super.onBackPressed();
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        switch (msg.what) {
            // Handles replies that carry config data read from the device. msgContent.str tells
            // them apart.
            case 5128: {
                LoadingDialog.dismiss();
                // A negative arg1 is an error code, and it is passed to ErrorReporter.
                if (msg.arg1 < 0) {
                    ErrorReporter.getInstance().handleError(msg.what, msg.arg1, msgContent.str, true);
                    return 0;
                }

                // An empty payload is ignored once the dialog is dismissed, and motionDetect is
                // left as it was.
                if (msgContent.pData == null || msgContent.pData.length <= 0) {
                    return 0;
                }

                if (msgContent.str.equals("Detect.MotionDetectIPC")) {
                    // A fresh object replaces any earlier one, so each read discards unsaved
                    // edits.
                    motionDetect = new MotionDetectIPC();

                    if (motionDetect.onParse(ByteConverter.bytesToString(msgContent.pData), "Detect.MotionDetectIPC")) {
                        if (ability.isSupportAlarmLinkLight()) {
                            setBoolValue(R.id.iv_alarm_light, motionDetect.isTipEnable());
                        }

                        if (ability.isSupportAlarmVoiceTips()) {
                            setBoolValue(R.id.iv_alarm_voice, motionDetect.isVoiceEnable());
                        }

                        // 设置语言，使获取到的提示语音是对应语言的
                        if (ability.isSupportAlarmVoiceTipsType()) {
                            JSONObject browserLanguage = new JSONObject();
                            try {
                                browserLanguage.put("Name", "BrowserLanguage");
                                JSONObject jsonObject = new JSONObject();
                                browserLanguage.put("BrowserLanguage", jsonObject);
                                jsonObject.put("BrowserLanguageType", languageCode(AppUtils.getLanguageName(this)));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Channel -1 sends this value for the whole device. Its write reply
                            // under 5129 then requests the voice tip list.
                            FunSDK.DevSetConfigByJson(allocHandle(), devSn, "BrowserLanguage", browserLanguage.toString(), -1, 5000, 0);
                        }
                    }
                } else if (msgContent.str.equals("Ability.VoiceTipType")) {
                    AbilityVoiceTip abilityVoiceTip = new AbilityVoiceTip();

                    if (abilityVoiceTip.onParse(ByteConverter.bytesToJson(msgContent.pData), "Ability.VoiceTipType")) {
                        // Only the tip whose VoiceEnum equals the device's current voice type is
                        // marked selected, and all others are cleared. For example, voice type 2
                        // with tips 1, 2 and 3 selects only the second.
                        voiceTips = abilityVoiceTip.voiceTipList;

                        for (int i = 0; i < voiceTips.size(); i++) {
                            AbilityVoiceTip.VoiceTip voiceTip = voiceTips.get(i);

                            if (motionDetect.getVoiceType() == voiceTip.VoiceEnum) {
                                voiceTip.selected = true;
                                continue;
                            }

                            voiceTip.selected = false;
                        }
                    }
                }
            }
            break;
            // Handles replies to config writes, again told apart by msgContent.str.
            case 5129: {
                LoadingDialog.dismiss();
                if (msg.arg1 < 0) {
                    ErrorReporter.getInstance().handleError(msg.what, msg.arg1, msgContent.str, true);
                    return 0;
                }

                // The language write only continues the chain: it requests this channel's voice
                // tip list and shows no message.
                if (msgContent.str.equals("BrowserLanguage")) {
                    FunSDK.DevGetConfigByJson(allocHandle(), devSn, "Ability.VoiceTipType", 4096, channel,
                            5000, 0);
                    return 0;
                }

                if (msgContent.str.equals("Detect.MotionDetectIPC")) {
                    Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();

                    // After a save made while the voice fragment is showing, break removes the
                    // fragment and keeps the screen open. A save from the main screen finishes the
                    // activity.
                    if (voiceFragment != null && voiceFragment.isVisible()) {
                        getSupportFragmentManager().beginTransaction().remove(voiceFragment).commit();
                        break;
                    }

                    finish();
                }
            }
            break;
            default:
                break;
        }
        return 0;
    }

    /**
     * Maps the app language name to the number sent as BrowserLanguageType. For example, Korean
     * gives 16, and any name not listed gives 0.
     */
    public static int languageCode(String languageName) {
        switch (languageName) {
            case "SimpChinese":
                return 1;
            case "TradChinese":
                return 2;
            case "Italian":
                return 3;
            case "Spanish":
                return 4;
            case "Japanese":
                return 5;
            case "Russian":
                return 6;
            case "French":
                return 7;
            case "German":
                return 8;
            case "Portugal":
                return 9;
            case "Turkey":
                return 10;
            case "Korean":
                return 16;
            default:
                return 0;
        }
    }
}
