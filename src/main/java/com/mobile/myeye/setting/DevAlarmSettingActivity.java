/*
 * Loads five alarm configurations from the current device (motion, blind, video loss, human
 * detection and wireless sensor), shows their flags in bound check boxes and a sensitivity
 * spinner, and writes edited values back into the same config objects. initData registers each
 * CommonAlarmConfig through a ConfigParam and then calls requestConfigs. Each reply arrives in
 * onConfigLoaded and is matched by the name that was passed to addConfig. A config that fails to
 * parse has its wrapper handed to removeSaveConfig and its section hidden, and failureCount tracks
 * these failures. validateInput copies the views back into the config objects, recomputes record
 * and snapshot masks for the current channel, and opens or closes WX alarm listening.
 */
package com.mobile.myeye.setting;

import android.os.Bundle;
import android.view.View;

import com.lib.DevSDK;
import com.lib.FunSDK;
import com.mobile.myeye.entity.CommonAlarmConfig;
import com.taba.cctvpro.R;
import devconfig.ConfigActivity;
import devconfig.ConfigParam;
import app.device2.DeviceManager;

/**
 * Alarm configuration: motion, blind, video loss, wireless module and human detection
 */
@Deprecated
public class DevAlarmSettingActivity extends ConfigActivity {

    /**
     * Field initializers run once, when the activity instance is created, so this screen never
     * sees a later change of the current device or channel in DeviceManager. channel is the index
     * passed to every SetSelectHex call.
     */
    public String devId = DeviceManager.getInstance().currentDevId;
    public int channel = DeviceManager.getInstance().currentChannel;

    /**
     * Parsed models, one per device config name. onConfigLoaded fills them through onParse, and
     * validateInput edits them in place. Each one is paired with the ConfigParam of the same JSON
     * name below.
     */
    public CommonAlarmConfig motionConfig; //移动报警
    public CommonAlarmConfig blindConfig; //遮盖报警
    public CommonAlarmConfig lossConfig; //视频丢失
    public CommonAlarmConfig wirelessConfig; //无线配件报警
    public CommonAlarmConfig humanConfig; //人体行为监测

    /**
     * Wrappers registered with addConfig. When the matching config fails to parse, its wrapper is
     * passed to removeSaveConfig.
     */
    public ConfigParam motionWrapper; //移动报警
    public ConfigParam blindWrapper; //遮盖报警
    public ConfigParam lossWrapper; //视频丢失
    public ConfigParam wirelessWrapper; //无线配件报警
    public ConfigParam humanWrapper;//人体行为监测

    /**
     * Number of configs whose onParse did not return 100. It is reset in initData and checked
     * after every reply in onConfigLoaded.
     */
    public int failureCount;

    @Override
    public void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_dev_alarm_setting);
        setConfigTitle("Configure_Alarm");

        // The spinner labels map to stored levels 6, 3 and 1. These are the same three values that
        // onConfigLoaded folds device levels onto and that validateInput writes back.
        setSpinnerItems(R.id.motion_alarm_grade, new String[]{FunSDK.TS("Alarm_Anvanced"), FunSDK.TS("Alarm_Middle"), FunSDK.TS("Alarm_Lower")}, new int[]{6, 3, 1});
        // Reset before any request, so only failures from this session are counted.
        failureCount = 0;

        // Every config is registered before requestConfigs at the end of this method. The JSON
        // name string must match a case label in onConfigLoaded, or its reply falls through the
        // switch unhandled.
        motionConfig = new CommonAlarmConfig("Detect.MotionDetect");
        motionWrapper = new ConfigParam<>("Detect.MotionDetect", motionConfig);
        addConfig(motionWrapper);

        blindConfig = new CommonAlarmConfig("Detect.BlindDetect");
        blindWrapper = new ConfigParam<>("Detect.BlindDetect", blindConfig);
        addConfig(blindWrapper);

        lossConfig = new CommonAlarmConfig("Detect.LossDetect");
        lossWrapper = new ConfigParam<>("Detect.LossDetect", lossConfig);
        addConfig(lossWrapper);

        humanConfig = new CommonAlarmConfig("Detect.HumanDetectionDVR");
        humanWrapper = new ConfigParam("Detect.HumanDetectionDVR", humanConfig);
        addConfig(humanWrapper);

        wirelessConfig = new CommonAlarmConfig("Consumer.ConsSensorAlarm");
        wirelessWrapper = new ConfigParam("Consumer.ConsSensorAlarm", wirelessConfig);
        addConfig(wirelessWrapper);

        // getIntValue reads these check boxes in validateInput, where a nonzero value is taken as
        // checked.
        bindCheckBox(R.id.wx_st_0_bEnable);
        bindCheckBox(R.id.loss_st_0_bEnable);
        bindCheckBox(R.id.motion_st_0_bEnable);
        bindCheckBox(R.id.motion_record_bEnable);
        bindCheckBox(R.id.motion_image_bEnable);
        bindCheckBox(R.id.motion_pushmsg_bEnable);
        bindCheckBox(R.id.blind_st_0_bEnable);
        bindCheckBox(R.id.blind_record_bEnable);
        bindCheckBox(R.id.blind_image_bEnable);
        bindCheckBox(R.id.blind_pushmsg_bEnable);
        bindCheckBox(R.id.wireless_module_st_0_bEnable);
        bindCheckBox(R.id.wireless_module_pushmsg_bEnable);
        bindCheckBox(R.id.wireless_module_image_bEnable);
        bindCheckBox(R.id.human_st_0_bEnable);
        bindCheckBox(R.id.human_record_bEnable);
        bindCheckBox(R.id.human_image_bEnable);
        bindCheckBox(R.id.human_pushmsg_bEnable);
        // The WX switch also gets a click listener, and validateInput reads its state to open or
        // close WX alarm listening.
        findViewById(R.id.wx_st_0_bEnable).setOnClickListener(this);
        findViewById(R.id.iv_wechat_tip).setOnClickListener(this);
        findViewById(R.id.iv_no_longer_hint).setOnClickListener(this);
        findViewById(R.id.iv_i_known).setOnClickListener(this);
        bindCheckBox(R.id.phone_push_enable);
        findViewById(R.id.phone_push_enable).setOnClickListener(this);

        // Sent last, after every config and view is bound, so the handlers in onConfigLoaded find
        // their views ready.
        requestConfigs();
    }

    @Override
    public void onConfigLoaded(String config, String jsonName) {
        // Every branch treats a parse result of 100 as success. Any other value increments
        // failureCount, removes that wrapper and hides that section.
        switch (jsonName) {
            case "Detect.MotionDetect": {
                int ret = motionConfig.onParse(config);
                if (ret == 100) {
                    setBoolValue(R.id.motion_st_0_bEnable, motionConfig.getEnable());

                    // Device levels are folded onto the three spinner values: 5 or 6 becomes 6, 3
                    // or 4 becomes 3, 1 or 2 becomes 1, and anything else, such as 0, becomes -1.
                    // For example, a device reporting level 4 is stored as 3, the middle entry.
                    switch (motionConfig.getLevel()) {
                        case 5:
                        case 6: {
                            motionConfig.setLevel(6);
                        }
                        break;
                        case 3:
                        case 4: {
                            motionConfig.setLevel(3);
                        }
                        break;
                        case 1:
                        case 2: {
                            motionConfig.setLevel(1);
                        }
                        break;
                        default: {
                            motionConfig.setLevel(-1);
                        }
                    }

                    setBoolValue(R.id.motion_st_0_bEnable, motionConfig.getEnable());
                    setBoolValue(R.id.motion_record_bEnable, motionConfig.isRecord());
                    setBoolValue(R.id.motion_image_bEnable, motionConfig.isSnap());
                    setBoolValue(R.id.motion_pushmsg_bEnable, motionConfig.getMessage());

                    // Set after the level is normalized, so the spinner only receives 6, 3, 1 or
                    // -1.
                    setIntValue(R.id.motion_alarm_grade, motionConfig.getLevel());
                } else {
                    failureCount++;
                    removeSaveConfig(motionWrapper);
                    findViewById(R.id.ll_dev_alarm_main).setVisibility(View.GONE);
                }
            }
            break;

            case "Detect.BlindDetect": {
                int ret = blindConfig.onParse(config);
                if (ret == 100) {
                    setBoolValue(R.id.blind_st_0_bEnable, blindConfig.getEnable());
                    setBoolValue(R.id.blind_record_bEnable, blindConfig.isRecord());
                    setBoolValue(R.id.blind_image_bEnable, blindConfig.isSnap());
                    setBoolValue(R.id.blind_pushmsg_bEnable, blindConfig.getMessage());
                } else {
                    failureCount++;
                    removeSaveConfig(blindWrapper);
                    findViewById(R.id.ll_blind_record_layout).setVisibility(View.GONE);
                }
            }
            break;

            case "Detect.HumanDetectionDVR": {
                int ret = humanConfig.onParse(config);
                if (ret == 100) {
                    // The human section is made visible only after a successful parse.
                    findViewById(R.id.ll_dev_alarm_main_human).setVisibility(View.VISIBLE);
                    setBoolValue(R.id.human_st_0_bEnable, humanConfig.getEnable());
                    setBoolValue(R.id.human_record_bEnable, humanConfig.isRecord());
                    setBoolValue(R.id.human_image_bEnable, humanConfig.isSnap());
                    setBoolValue(R.id.human_pushmsg_bEnable, humanConfig.getMessage());
                } else {
                    failureCount++;
                    removeSaveConfig(humanWrapper);
                    findViewById(R.id.ll_dev_alarm_main_human).setVisibility(View.GONE);
                }
            }
            break;

            case "Consumer.ConsSensorAlarm": {
                int ret = wirelessConfig.onParse(config);
                if (ret == 100) {
                    // The wireless section is shown only for devices that are not fish-eye, but
                    // its flags are loaded either way. This config has no record flag.
                    if (!DeviceManager.instance.isFishEyeDevice(this)) {
                        findViewById(R.id.ll_wireless_module_alarm_layout).setVisibility(View.VISIBLE);
                    }
                    setBoolValue(R.id.wireless_module_st_0_bEnable, wirelessConfig.getEnable());
                    setBoolValue(R.id.wireless_module_image_bEnable, wirelessConfig.isSnap());
                    setBoolValue(R.id.wireless_module_pushmsg_bEnable, wirelessConfig.getMessage());
                } else {
                    failureCount++;
                    removeSaveConfig(wirelessWrapper);
                    findViewById(R.id.ll_wireless_module_alarm_layout).setVisibility(View.GONE);
                }
            }
            break;

            case "Detect.LossDetect": {
                int ret = lossConfig.onParse(config);
                if (ret == 100) {
                    setBoolValue(R.id.loss_st_0_bEnable, lossConfig.getEnable());
                } else {
                    failureCount++;
                    removeSaveConfig(lossWrapper);
                    findViewById(R.id.ll_dev_alarm_video_loss_alarm).setVisibility(View.GONE);
                }
            }
            break;

        }
        // Checked after every reply, so the screen closes as soon as the fourth parse failure is
        // counted, whichever configs they were.
        if (failureCount == 4) {
            finish();
        }
    }

    @Override
    public int validateInput() {
        // Applied immediately through FunSDK with a fresh handle, separately from the config
        // objects edited below.
        if (getIntValue(R.id.wx_st_0_bEnable) != 0) {
            FunSDK.SysOpenWXAlarmListen(allocHandle(), devId, 0);
        } else {
            FunSDK.SysCloseWXAlarmListen(allocHandle(), devId, 0);
        }

        // Each flag must be set before its mask is recomputed, because each SetSelectHex call
        // reads isSnap or isRecord. Swapping the two steps would build the mask from the previous
        // flag.
        wirelessConfig.setEnable(getIntValue(R.id.wireless_module_st_0_bEnable) != 0);
        wirelessConfig.setMessage(getIntValue(R.id.wireless_module_pushmsg_bEnable) != 0);
        wirelessConfig.setSnap(getIntValue(R.id.wireless_module_image_bEnable) != 0);
        // The mask is rebuilt from its prior value, the current channel and the new snap flag.
        wirelessConfig.setSnapShotMask(DevSDK.SetSelectHex(wirelessConfig.getSnapShotMask(), channel, wirelessConfig.isSnap()));

        lossConfig.setEnable(getIntValue(R.id.loss_st_0_bEnable) != 0);

        motionConfig.setEnable(getIntValue(R.id.motion_st_0_bEnable) != 0);
        motionConfig.setRecord(getIntValue(R.id.motion_record_bEnable) != 0);
        motionConfig.setMessage(getIntValue(R.id.motion_pushmsg_bEnable) != 0);
        // Only spinner values 1 and 3 are kept as they are; any other value is saved as 6.
        if (getIntValue(R.id.motion_alarm_grade) == 1) {
            motionConfig.setLevel(1);
        } else if (getIntValue(R.id.motion_alarm_grade) == 3) {
            motionConfig.setLevel(3);
        } else {
            motionConfig.setLevel(6);
        }
        // Uses isRecord set just above, which is why setRecord comes first.
        motionConfig.setRecordMask(DevSDK.SetSelectHex(motionConfig.getRecordMask(), channel, motionConfig.isRecord()));
        motionConfig.setSnap(getIntValue(R.id.motion_image_bEnable) != 0);
        motionConfig.setSnapShotMask(DevSDK.SetSelectHex(motionConfig.getSnapShotMask(), channel, motionConfig.isSnap()));

        // Blind detection gets the same record, message and snapshot handling as motion, but has
        // no level.
        blindConfig.setEnable(getIntValue(R.id.blind_st_0_bEnable) != 0);
        blindConfig.setRecord(getIntValue(R.id.blind_record_bEnable) != 0);
        blindConfig.setMessage(getIntValue(R.id.blind_pushmsg_bEnable) != 0);
        blindConfig.setRecordMask(DevSDK.SetSelectHex(blindConfig.getRecordMask(), channel, blindConfig.isRecord()));
        blindConfig.setSnap(getIntValue(R.id.blind_image_bEnable) != 0);
        blindConfig.setSnapShotMask(DevSDK.SetSelectHex(blindConfig.getSnapShotMask(), channel, blindConfig.isSnap()));

        // Human detection follows the same flag-then-mask order for both record and snapshot.
        humanConfig.setEnable(getIntValue(R.id.human_st_0_bEnable) != 0);
        humanConfig.setRecord(getIntValue(R.id.human_record_bEnable) != 0);
        humanConfig.setRecordMask(DevSDK.SetSelectHex(humanConfig.getRecordMask(), channel,humanConfig.isRecord()));
        humanConfig.setSnap(getIntValue(R.id.human_image_bEnable) != 0);
        humanConfig.setSnapShotMask(DevSDK.SetSelectHex(humanConfig.getSnapShotMask(), channel, humanConfig.isSnap()));
        humanConfig.setMessage(getIntValue(R.id.human_pushmsg_bEnable) != 0);

        // Returns 0 after every field is copied; nothing on this screen is rejected.
        return 0;
    }
}
