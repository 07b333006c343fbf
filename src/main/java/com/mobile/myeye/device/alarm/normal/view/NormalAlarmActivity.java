/*
 * Screen for the device's ordinary alarm settings: motion, blind, video loss, human and sensor
 * linkage, each held as a CommonAlarmConfig wrapped in a ConfigParam. initData registers the five
 * configs and requests them. onConfigLoaded parses each JSON reply and either fills the section's
 * checkboxes and spinner or, when parsing does not return 100, hides the section and passes its
 * ConfigParam to removeSaveConfig. validateInput copies the widget states back into the config
 * objects and folds the record and snapshot flags into per-channel masks. Three push-message
 * switches get custom click handlers that ask for notification permission on Android 13 and later
 * before they turn on.
 */
package com.mobile.myeye.device.alarm.normal.view;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import app.device2.DeviceManager;
import com.lib.DevSDK;
import com.lib.FunSDK;
import com.mobile.myeye.entity.CommonAlarmConfig;
import com.taba.cctvpro.R;
import devconfig.ConfigActivity;
import devconfig.ConfigParam;

/**
 * 普通报警配置
 */

public class NormalAlarmActivity extends ConfigActivity {

    /**
     * Kept so that a section whose config fails to parse can be handed to removeSaveConfig.
     */
    public ConfigParam<CommonAlarmConfig> blindAlarm, lossAlarm, sensorAlarm, motionAlarm, humanAlarm;
    /**
     * Counts configs whose parse result was not 100; reset to 0 in initData and checked after
     * every load.
     */
    public int loadedCount;
    /**
     * Both are read from the DeviceManager singleton when the activity object is constructed, not
     * when a config loads; channelIndex is the position handed to DevSDK.SetSelectHex for every
     * mask.
     */
    public String channelName = DeviceManager.getInstance().currentDevId;
    public int channelIndex = DeviceManager.getInstance().currentChannel;

    /**
     * Shared by onConfigLoaded, which fills them from JSON, and validateInput, which writes the
     * widget states back into them.
     */
    public CommonAlarmConfig motionConfig, blindConfig, lossConfig, sensorConfig, humanConfig;
    /**
     * View id of the push switch that asked for notification permission; 0 until a request is
     * made, and read by onPermissionGranted to switch that view on.
     */
    public int pendingPushPermissionViewId = 0;

    @Override
    public void onViewClick(int viewId) {
        super.onViewClick(viewId);
    }

    @Override
    public void initViews() {
        super.initViews();
        // All three push switches below follow one pattern: turning a switch on from 0 on API 33
        // or later first needs POST_NOTIFICATIONS, while turning it off, or any tap on older
        // systems, just flips the stored value.
        findViewById(R.id.motion_pushmsg_bEnable).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: on API 33 with the switch at 0 and the permission not granted, the
                // value stays 0 and this id is stored; if the permission is granted later,
                // onPermissionGranted sets it to 1.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && getIntValue(R.id.motion_pushmsg_bEnable) == 0) {
                    if (androidx.core.content.ContextCompat.checkSelfPermission(NormalAlarmActivity.this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                        pendingPushPermissionViewId = R.id.motion_pushmsg_bEnable;
                        requestPermission(FunSDK.TS("TR_No_Permission_NOTIFICATIONS"),
                                Manifest.permission.POST_NOTIFICATIONS);
                    } else {
                        setIntValue(R.id.motion_pushmsg_bEnable, 1);
                    }
                } else {
                    // Plain toggle: 1 becomes 0 and anything else becomes 1.
                    setIntValue(R.id.motion_pushmsg_bEnable, getIntValue(R.id.motion_pushmsg_bEnable) == 1 ? 0 : 1);
                }
            }
        });
        findViewById(R.id.blind_pushmsg_bEnable).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && getIntValue(R.id.blind_pushmsg_bEnable) == 0) {
                    if (androidx.core.content.ContextCompat.checkSelfPermission(NormalAlarmActivity.this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                        pendingPushPermissionViewId = R.id.blind_pushmsg_bEnable;
                        requestPermission(FunSDK.TS("TR_No_Permission_NOTIFICATIONS"),
                                Manifest.permission.POST_NOTIFICATIONS);
                    } else {
                        setIntValue(R.id.blind_pushmsg_bEnable, 1);
                    }
                } else {
                    setIntValue(R.id.blind_pushmsg_bEnable, getIntValue(R.id.blind_pushmsg_bEnable) == 1 ? 0 : 1);
                }
            }
        });
        findViewById(R.id.wireless_module_pushmsg_bEnable).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && getIntValue(R.id.wireless_module_pushmsg_bEnable) == 0) {
                    if (androidx.core.content.ContextCompat.checkSelfPermission(NormalAlarmActivity.this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                        pendingPushPermissionViewId = R.id.wireless_module_pushmsg_bEnable;
                        requestPermission(FunSDK.TS("TR_No_Permission_NOTIFICATIONS"),
                                Manifest.permission.POST_NOTIFICATIONS);
                    } else {
                        setIntValue(R.id.wireless_module_pushmsg_bEnable, 1);
                    }
                } else {
                    setIntValue(R.id.wireless_module_pushmsg_bEnable,
                            getIntValue(R.id.wireless_module_pushmsg_bEnable) == 1 ? 0 : 1);
                }
            }
        });
    }

    @Override
    public void onPermissionGranted(String permission) {
        super.onPermissionGranted(permission);
        if (Manifest.permission.POST_NOTIFICATIONS.equals(permission)) {
            setIntValue(pendingPushPermissionViewId, 1);
        }
    }

    @Override
    public void onPermissionDialogClosed(boolean result, String permission) {
        super.onPermissionDialogClosed(result, permission);
    }

    @Override
    public int validateInput() {
        sensorConfig.setEnable(getIntValue(R.id.wireless_module_st_0_bEnable) != 0);
        sensorConfig.setMessage(getIntValue(R.id.wireless_module_pushmsg_bEnable) != 0);
        sensorConfig.setSnap(getIntValue(R.id.wireless_module_image_bEnable) != 0);


        boolean snap = sensorConfig.isSnap();
        // Each flag is also folded into a mask: the current mask, channelIndex and the flag go to
        // DevSDK.SetSelectHex, and its result replaces the stored mask.
        sensorConfig.setSnapShotMask(DevSDK.SetSelectHex(sensorConfig.getSnapShotMask(), channelIndex, snap));

        lossConfig.setEnable(getIntValue(R.id.loss_st_0_bEnable) != 0);

        motionConfig.setEnable(getIntValue(R.id.motion_st_0_bEnable) != 0);
        motionConfig.setRecord(getIntValue(R.id.motion_record_bEnable) != 0);
        motionConfig.setMessage(getIntValue(R.id.motion_pushmsg_bEnable) != 0);

        // The spinner holds 6, 3 or 1, as set in initData. Values 1 and 3 are kept, and any other
        // value, including the -1 stored for an unknown device level, is saved as 6.
        if (getIntValue(R.id.motion_alarm_grade) == 1) {
            motionConfig.setLevel(1);
        } else if (getIntValue(R.id.motion_alarm_grade) == 3) {
            motionConfig.setLevel(3);
        } else {
            motionConfig.setLevel(6);
        }
        boolean record = motionConfig.isRecord();
        // The motion record mask follows the record checkbox in the same way as the snapshot mask
        // above.
        motionConfig.setRecordMask(DevSDK.SetSelectHex(motionConfig.getRecordMask(), channelIndex, record));

        motionConfig.setSnap(getIntValue(R.id.motion_image_bEnable) != 0);
        boolean snapShotRecordCheck = motionConfig.isSnap();
        motionConfig.setSnapShotMask(DevSDK.SetSelectHex(motionConfig.getSnapShotMask(), channelIndex, snapShotRecordCheck));

        blindConfig.setEnable(getIntValue(R.id.blind_st_0_bEnable) != 0);
        blindConfig.setRecord(getIntValue(R.id.blind_record_bEnable) != 0);
        blindConfig.setMessage(getIntValue(R.id.blind_pushmsg_bEnable) != 0);

        boolean blindSnapShotRecordCheck = blindConfig.isRecord();
        blindConfig.setRecordMask(DevSDK.SetSelectHex(blindConfig.getRecordMask(), channelIndex, blindSnapShotRecordCheck));

        blindConfig.setSnap(getIntValue(R.id.blind_image_bEnable) != 0);
        boolean blindSnapShotCheck = blindConfig.isSnap();
        blindConfig.setSnapShotMask(DevSDK.SetSelectHex(blindConfig.getSnapShotMask(), channelIndex, blindSnapShotCheck));

        humanConfig.setEnable(getIntValue(R.id.human_st_0_bEnable) != 0);
        humanConfig.setRecord(getIntValue(R.id.human_record_bEnable) != 0);

        boolean humanRecordCheck = humanConfig.isRecord();
        humanConfig.setRecordMask(DevSDK.SetSelectHex(humanConfig.getRecordMask(), channelIndex, humanRecordCheck));

        humanConfig.setSnap(getIntValue(R.id.human_image_bEnable) != 0);
        boolean buzzerSnapShotRecordCheck = humanConfig.isSnap();
        humanConfig.setSnapShotMask(DevSDK.SetSelectHex(humanConfig.getSnapShotMask(), channelIndex, buzzerSnapShotRecordCheck));

        humanConfig.setMessage(getIntValue(R.id.human_pushmsg_bEnable) != 0);
        return 0;
    }

    @Override
    public void onConfigLoaded(String json, String name) {
        switch (name) {
            case "Detect.MotionDetect":
                if (100 == motionConfig.onParse(json)) {
                    setBoolValue(R.id.motion_st_0_bEnable, motionConfig.getEnable());
                    int level = motionConfig.getLevel();
                    // Device levels are collapsed to the three spinner values: 1–2 become 1, 3–4
                    // become 3, 5–6 become 6, and anything else becomes -1. For example, level 4
                    // becomes 3, which selects the Alarm_Middle item.
                    switch (level) {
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
                    // The collapsed level is written back into motionConfig before the spinner is
                    // set from it.
                    motionConfig.setLevel(level);

                    setBoolValue(R.id.motion_st_0_bEnable, motionConfig.getEnable());

                    setBoolValue(R.id.motion_record_bEnable, motionConfig.isRecord());
                    setBoolValue(R.id.motion_image_bEnable, motionConfig.isSnap());
                    setBoolValue(R.id.motion_pushmsg_bEnable, motionConfig.getMessage());
                    setIntValue(R.id.motion_alarm_grade, motionConfig.getLevel());

                } else {
                    // The count grows only on failure, and the matching ConfigParam goes to
                    // removeSaveConfig along with the section being hidden.
                    loadedCount++;
                    //不支持
                    removeSaveConfig(motionAlarm);
                    findViewById(R.id.ll_dev_alarm_main).setVisibility(View.GONE);
                }
                break;
            case "Detect.BlindDetect":
                if (100 == blindConfig.onParse(json)) {

                    setBoolValue(R.id.blind_st_0_bEnable, blindConfig.getEnable());
                    setBoolValue(R.id.blind_record_bEnable, blindConfig.isRecord());
                    setBoolValue(R.id.blind_image_bEnable, blindConfig.isSnap());
                    setBoolValue(R.id.blind_pushmsg_bEnable, blindConfig.getMessage());

                } else {
                    loadedCount++;
                    //不支持
                    removeSaveConfig(blindAlarm);
                    findViewById(R.id.ll_blind_record_layout).setVisibility(View.GONE);
                }
                break;
            case "Consumer.ConsSensorAlarm":
                if (100 == sensorConfig.onParse(json)) {
                    //不是鱼眼显示联动报警设置
                    if (!DeviceManager.instance.isFishEyeDevice(this))
                        findViewById(R.id.ll_wireless_module_alarm_layout).setVisibility(View.VISIBLE);
                    // The wireless section is made visible only when parsing succeeds and the
                    // device is not a fisheye device; the checkboxes are filled in both cases.
                    setBoolValue(R.id.wireless_module_st_0_bEnable, sensorConfig.getEnable());
                    setBoolValue(R.id.wireless_module_image_bEnable, sensorConfig.isSnap());
                    setBoolValue(R.id.wireless_module_pushmsg_bEnable, sensorConfig.getMessage());
                } else {
                    loadedCount++;
                    //不支持
                    removeSaveConfig(sensorAlarm);
                    findViewById(R.id.ll_wireless_module_alarm_layout).setVisibility(View.GONE);
                }
                break;
            case "Detect.LossDetect":
                if (100 == lossConfig.onParse(json)) {
                    setBoolValue(R.id.loss_st_0_bEnable, lossConfig.getEnable());
                } else {
                    loadedCount++;
                    //不支持
                    removeSaveConfig(lossAlarm);
                    findViewById(R.id.rl_dev_alarm_video_loss_alarm).setVisibility(View.GONE);
                }
                break;
            case "Detect.HumanDetectionDVR":
                if (100 == humanConfig.onParse(json)) {
                    // The human section is shown only after a successful parse and hidden
                    // otherwise.
                    findViewById(R.id.ll_dev_alarm_main_human).setVisibility(View.VISIBLE);
                    setBoolValue(R.id.human_st_0_bEnable, humanConfig.getEnable());
                    setBoolValue(R.id.human_record_bEnable, humanConfig.isRecord());
                    setBoolValue(R.id.human_image_bEnable, humanConfig.isSnap());
                    setBoolValue(R.id.human_pushmsg_bEnable, humanConfig.getMessage());
                } else {
                    loadedCount++;
                    //不支持
                    removeSaveConfig(humanAlarm);
                    findViewById(R.id.ll_dev_alarm_main_human).setVisibility(View.GONE);
                }
                break;
        }
        //4个配置不支持时关闭页面
        if (loadedCount == 4)
            finish();
    }

    @Override
    public void initData(Bundle bundle) {
        setContentView(R.layout.activity_dev_alarm_setting);
        setConfigTitle("Configure_Alarm");
        // The grade labels map to the stored values 6, 3 and 1, which are the only levels
        // onConfigLoaded and validateInput produce besides -1.
        setSpinnerItems(R.id.motion_alarm_grade, new String[]{FunSDK.TS("Alarm_Anvanced"), FunSDK.TS("Alarm_Middle"), FunSDK.TS("Alarm_Lower")}, new int[]{6, 3, 1});
        //不支持的配置个数
        loadedCount = 0;
        // Each line keeps both the wrapper and its CommonAlarmConfig, built with the same config
        // name, so replies can be matched by name in onConfigLoaded.
        addConfig(motionAlarm = new ConfigParam<>("Detect.MotionDetect", motionConfig = new CommonAlarmConfig("Detect.MotionDetect")));
        addConfig(blindAlarm = new ConfigParam<>("Detect.BlindDetect", blindConfig = new CommonAlarmConfig("Detect.BlindDetect")));
        addConfig(lossAlarm = new ConfigParam<>("Detect.LossDetect", lossConfig = new CommonAlarmConfig("Detect.LossDetect")));
        addConfig(humanAlarm = new ConfigParam<>("Detect.HumanDetectionDVR", humanConfig = new CommonAlarmConfig("Detect.HumanDetectionDVR")));
        addConfig(sensorAlarm = new ConfigParam<>("Consumer.ConsSensorAlarm", sensorConfig = new CommonAlarmConfig("Consumer.ConsSensorAlarm")));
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
        // Issued last, after the config objects exist and the checkboxes are bound, because
        // onConfigLoaded uses them directly.
        requestConfigs();
    }
}
