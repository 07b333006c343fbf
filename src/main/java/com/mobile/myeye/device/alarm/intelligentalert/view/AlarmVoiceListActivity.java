/*
 * Lets the user pick the alarm voice from a list of voice tips passed in the intent bundle, then
 * writes that choice into the Detect.MotionDetect config of the given device and channel. initData
 * checks the extras, marks the first flagged tip, builds the list and requests the config. The
 * load reply re-marks the tip whose VoiceEnum matches the device. Taps move the selected flag
 * through selectedIndex, and save sends the first flagged tip's VoiceEnum. The save reply returns
 * that voice type as result 200 under Voice_Type and closes the screen.
 */
package com.mobile.myeye.device.alarm.intelligentalert.view;

import app.adapters.VoiceTipAdapter;
import app.base.BaseActivity;
import com.mobile.myeye.device.alarm.alarmbell.view.BellCustomizeActivity;
import com.taba.cctvpro.R;
import config.ByteConverter;
import ui.ErrorReporter;
import ui.dialog.LoadingDialog;

import java.util.List;

public class AlarmVoiceListActivity extends BaseActivity implements VoiceTipAdapter.VoiceTipAdapterListener, android.widget.AdapterView.OnItemClickListener {

    public android.widget.ListView listView;
    public VoiceTipAdapter voiceAdapter;

    public List<com.lib.bean.AbilityVoiceTip.VoiceTip> voiceTips;
    public com.mobile.myeye.entity.CommonAlarmConfig alarmConfig;

    /**
     * Index of the tip currently flagged selected. onItemClick clears this entry before flagging
     * the new one, so it must point at the flagged tip. It starts at the tip flagged in the intent,
     * or 0 if none is flagged.
     */
    public int selectedIndex;
    public String devSn;
    public int channel;

    @Override
    public void onViewClick(int viewId) {
        if (viewId == R.id.back_btn) {
            finish();
        } else if (viewId == R.id.tv_save) {
            // -1 means no tip is flagged, in which case save does nothing and no request is sent.
            int voiceEnum = -1;
            for (int i = 0; i < voiceTips.size(); ++i) {
                com.lib.bean.AbilityVoiceTip.VoiceTip voiceTip = voiceTips.get(i);
                if (voiceTip.selected) {
                    voiceEnum = voiceTip.VoiceEnum;
                    break;
                }
            }
            if (voiceEnum == -1) {
                return;
            }
            // Only the voice type is changed here; the rest of the config is whatever the load
            // reply parsed into alarmConfig, and the payload sent is taken from getSendMsg.
            alarmConfig.setVoiceType(voiceEnum);

            LoadingDialog.show(com.lib.FunSDK.TS("Saving"));
            com.lib.FunSDK.DevSetConfigByJson(
                    allocHandle(),
                    devSn,
                    "Detect.MotionDetect",
                    alarmConfig.getSendMsg(),
                    channel,
                    5000,
                    0
            );
        }
    }

    @Override
    public int OnFunSDKResult(android.os.Message msg, com.lib.MsgContent msgContent) {
        switch (msg.what) {
            // config loaded
            case 5128:
                LoadingDialog.dismiss();
                // A negative arg1 is an error: it is reported and the tip flags stay as the intent
                // set them.
                if (msg.arg1 < 0) {
                    ErrorReporter.getInstance().showError(msg.what, msg.arg1, msgContent.str, true);
                    return 0;
                }

                if ("Detect.MotionDetect".equals(msgContent.str)) {
                    // alarmConfig is created on the first load reply only and is reused after
                    // that.
                    if (alarmConfig == null) {
                        alarmConfig = new com.mobile.myeye.entity.CommonAlarmConfig("Detect.MotionDetect");
                    }
                    int result = alarmConfig.onParse(ByteConverter.convert(msgContent.pData));
                    // Only a parse result of 100 rewrites the flags, and every tip is then set or
                    // cleared. With tips 0 to 2 and a device voice matching tip 2, only tip 2
                    // stays flagged and selectedIndex becomes 2. If none matches, all flags are
                    // cleared and selectedIndex keeps its old value.
                    if (result == 100) {
                        for (int i = 0; i < voiceTips.size(); ++i) {
                            com.lib.bean.AbilityVoiceTip.VoiceTip tip = voiceTips.get(i);
                            if (alarmConfig.getVoiceType() == tip.VoiceEnum) {
                                tip.selected = true;
                                selectedIndex = i;
                            } else {
                                tip.selected = false;
                            }
                        }
                        voiceAdapter.notifyDataSetChanged();
                    }
                }
                break;
            // config saved
            case 5129:
                LoadingDialog.dismiss();
                if (msg.arg1 < 0) {
                    ErrorReporter.getInstance().showError(msg.what, msg.arg1, msgContent.str, true);
                    return 0;
                }

                if ("Detect.MotionDetect".equals(msgContent.str)) {
                    android.content.Intent intent = new android.content.Intent();
                    intent.putExtra("Voice_Type", alarmConfig.getVoiceType());
                    // IntelligentAlertActivity starts this screen with request code 100 and reads
                    // Voice_Type only when the result code is 200.
                    setResult(200, intent);
                    finish();
                }
                break;
        }
        return 0;
    }

    @Override
    public void initData(android.os.Bundle bundle) {
        setContentView(R.layout.fragment_alarm_voice);
        listView = (android.widget.ListView) findViewById(R.id.listView);

        android.os.Bundle b = getIntent().getBundleExtra("bundle");
        if (b != null) {
            voiceTips = b.getParcelableArrayList("data");
            devSn = b.getString("devSn");
            // channel defaults to -1, so a missing channel fails the check below, while channel 0
            // is accepted.
            channel = b.getInt("channel", -1);
        }

        if (voiceTips == null || devSn == null || channel == -1) {
            finish();
            return;
        }

        // If no tip is flagged, selectedIndex keeps its default of 0.
        for (int i = 0; i < voiceTips.size(); ++i) {
            if (voiceTips.get(i).selected) {
                selectedIndex = i;
                break;
            }
        }

        voiceAdapter = new VoiceTipAdapter(this, voiceTips);
        voiceAdapter.setListener(this);
        listView.setAdapter(voiceAdapter);
        listView.setOnItemClickListener(this);

        LoadingDialog.show(com.lib.FunSDK.TS("Waiting2"));
        com.lib.FunSDK.DevGetConfigByJson(
                allocHandle(),
                devSn,
                "Detect.MotionDetect",
                4096,
                channel,
                5000,
                0
        );
    }

    @Override
    public void onOpenBellSettings() {
        android.content.Intent intent = new android.content.Intent(this, BellCustomizeActivity.class);
        intent.putExtra("devId", devSn);
        startActivity(intent);
    }

    @Override
    public void onItemClick(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {
        com.lib.bean.AbilityVoiceTip.VoiceTip tip = voiceTips.get(position);

        com.lib.bean.AbilityVoiceTip.VoiceTip selectedTip = voiceTips.get(selectedIndex);
        // The old entry is cleared before the new one is set, so tapping the row that is already
        // selected leaves it selected.
        selectedTip.selected = false;

        selectedIndex = position;
        tip.selected = true;

        // A custom voice that has no text yet opens the bell customize screen, and the selection
        // still moves to this tip.
        if (tip.VoiceEnum == VoiceTipAdapter.CUSTOM_VOICE) {
            String text = tip.VoiceText;
            if (text == null || text.length() == 0) {
                android.content.Intent intent = new android.content.Intent(this, BellCustomizeActivity.class);
                intent.putExtra("devId", devSn);
                startActivity(intent);
            }
        }

        voiceAdapter.notifyDataSetChanged();
    }
}
