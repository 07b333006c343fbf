/*
 * Smart alarm settings screen that mirrors the presenter's view of the device in its switches and
 * forwards each user change to the presenter; saveConfig is sent only from the save button.
 * initData builds the views, then the presenter, then shows the loading dialog and calls
 * loadConfig. setDetectionFlags, applyRuleSettings, onLoadError, showSaveError and closeScreen
 * each dismiss that dialog. Line and area rules and the voice type are edited in child screens
 * started for result, and onActivityResult passes what they return back to the presenter. Nested
 * layouts depend on several switches together, so the same visibility rules appear in both
 * onItemClick and applyRuleSettings.
 */
package com.mobile.myeye.device.alarm.intelligentalert.view;

import android.view.View;

import alarm.presenter.IntelligentAlertPresenter;
import app.base.PermissionActivity;
import app.device2.DeviceManager;
import com.taba.cctvpro.R;
import ui.ErrorReporter;
import ui.dialog.LoadingDialog;
import renrania.DigitalHumanScreen;
import renrania.HumanDetectionView;
import check.PermissionChecker;

/**
 * Smart alarm settings for the device and channel held by DeviceManager. The views are assigned in
 * initViews22. The presenter pushes device state in through setDetectionFlags, applyRuleSettings,
 * showVoiceSwitch and setFaceDetectionVisible.
 */
public class IntelligentAlertActivity extends PermissionActivity implements DigitalHumanScreen, com.ui.controls.ListSelectItem.OnRightClickListener {
    public HumanDetectionView presenter;
    public android.widget.TextView titleText;
    public android.widget.LinearLayout alarmFunctionLayout;
    public android.widget.LinearLayout humanDetectionLayout;
    public android.widget.LinearLayout humanDetectionPerimeterLayout;
    public com.ui.controls.ListSelectItem functionSwitch;
    public com.ui.controls.ListSelectItem videoSwitch;
    public com.ui.controls.ListSelectItem pictureSwitch;
    public com.ui.controls.ListSelectItem sendToPhoneSwitch;
    /**
     * Alarm sensitivity picker: initViews22 fills it with three labels and the values 6, 3 and 1,
     * and setDetectionFlags sets it from motionAlarmGrade through setIntValue.
     */
    public android.widget.Spinner alarmGradeSpinner;
    public com.ui.controls.ListSelectItem humanDetectionSwitch;
    public com.ui.controls.ListSelectItem humanPerimeterSwitch;
    public com.ui.controls.ListSelectItem faceDetectionSwitch;
    public com.ui.controls.ListSelectItem humanTrackSwitch;
    public com.ui.controls.ListSelectItem humanLineSwitch;
    public com.ui.controls.ListSelectItem humanAreaSwitch;
    public com.ui.controls.ListSelectItem ipcLinkageItem;
    public com.ui.controls.ListSelectItem voiceEnableSwitch;
    /**
     * Visible only while voice is on: showVoiceSwitch and the voice-enable case in onItemClick
     * both set it from that one flag.
     */
    public com.ui.controls.ListSelectItem voiceTypeItem;

    @Override
    public android.content.Context getContext() {
        return this;
    }

    @Override
    public void onViewClick(int viewId) {
        // Request codes tie the child screens to onActivityResult: 0 for the line rule, 1 for the
        // area rule and 100 for the voice list.
        switch (viewId) {
            case R.id.iv_dev_video_setting_back_btn:// 返回
                finish();
                break;
            case R.id.iv_dev_video_setting_save_btn:// 保存
                LoadingDialog.show(com.lib.FunSDK.TS("Saving2"));
                presenter.saveConfig();
                break;
            case R.id.lsi_human_detection_line: {// 设置人测线
                android.content.Intent intent = new android.content.Intent(this, com.mobile.myeye.view.atv.view.AlertSetActivity.class);
                // The edited rule comes back under the same HumanDetection key, which
                // onActivityResult reads for both request codes 0 and 1.
                intent.putExtra("HumanDetection", presenter.getHumanDetection());
                intent.putExtra("RuleType", 0);
                intent.putExtra("ChannelHumanRuleLimit", presenter.getRuleLimit());
                startActivityForResult(intent, 0);
                break;
            }
            case R.id.lsi_human_detection_area: {// 设置人测区
                android.content.Intent intent = new android.content.Intent(this, com.mobile.myeye.view.atv.view.AlertSetActivity.class);
                intent.putExtra("HumanDetection", presenter.getHumanDetection());
                intent.putExtra("RuleType", 1);
                intent.putExtra("ChannelHumanRuleLimit", presenter.getRuleLimit());
                startActivityForResult(intent, 1);
                break;
            }
            case R.id.lsi_ipc_linkage: {// IPC联动
                // Started without a result, so IPC linkage changes never come back through
                // onActivityResult.
                android.content.Intent intent = new android.content.Intent(this, com.mobile.myeye.setting.IPCAlarmActivity.class);
                intent.putExtra("data", presenter.getDigitalHumanAbility());
                intent.putExtra("devSn", DeviceManager.getInstance().currentDevId);
                intent.putExtra("devChn", DeviceManager.getInstance().currentChannel);
                startActivity(intent);
                break;
            }
            case R.id.lsi_ipc_alarm_voice_type: // 联动语音
                // If the presenter has no voice tip list yet, the click is ignored.
                java.util.List<com.lib.bean.AbilityVoiceTip.VoiceTip> data = presenter.getVoiceTips();
                if (data == null) {
                    break;
                }

                android.content.Intent intent = new android.content.Intent(this, com.mobile.myeye.device.alarm.intelligentalert.view.AlarmVoiceListActivity.class);

                android.os.Bundle b = new android.os.Bundle();
                // putParcelableArrayList needs an ArrayList, so this cast requires that the
                // presenter's list is one; any other List type throws ClassCastException here.
                b.putParcelableArrayList("data", (java.util.ArrayList<? extends android.os.Parcelable>) data);
                b.putString("devSn", DeviceManager.getInstance().currentDevId);
                // data, devSn and channel are the keys AlarmVoiceListActivity.initData reads; if
                // any is missing there, that screen finishes at once.
                b.putInt("channel", DeviceManager.getInstance().currentChannel);

                intent.putExtra("bundle", b);

                startActivityForResult(intent, 100);
                break;
        }
    }

    @Override
    public void initViews() {
        // The setOnRightClick calls need the fields that initViews22 assigns; if this method ran
        // before initViews22, those fields would be null.
        super.initViews();
        functionSwitch.setOnRightClick(this);
        videoSwitch.setOnRightClick(this);
        pictureSwitch.setOnRightClick(this);
        sendToPhoneSwitch.setOnRightClick(this);
        humanDetectionSwitch.setOnRightClick(this);
        humanPerimeterSwitch.setOnRightClick(this);
        faceDetectionSwitch.setOnRightClick(this);
        humanTrackSwitch.setOnRightClick(this);
        voiceEnableSwitch.setOnRightClick(this);

        alarmGradeSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {
                // The position argument is not used; the value is read back from the spinner by
                // its id through getIntValue.
                int level = getIntValue(R.id.motion_alarm_grade);
                presenter.setSensitivity(level);
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {

            }
        });
        // These rows open child screens, so they get plain click listeners handled in onViewClick
        // instead of the right-click toggle.
        humanLineSwitch.setOnClickListener(this);
        humanAreaSwitch.setOnClickListener(this);
        ipcLinkageItem.setOnClickListener(this);
        voiceTypeItem.setOnClickListener(this);
        findViewById(R.id.iv_dev_video_setting_save_btn).setOnClickListener(this);
    }

    @Override
    public void onItemClick(com.ui.controls.ListSelectItem item, android.view.View view) {
        // In every case a right value of 1 counts as on, and the new state goes to the presenter
        // as soon as the switch is clicked.
        switch (item.getId()) {
            case R.id.lsi_alarm_function_switch: {// 打开/关闭智能警戒
                boolean bEnable = functionSwitch.getRightValue() == 1;
                presenter.setAlarmEnabled(bEnable);

                // Example: with the function switch on, the human switch off and a detection bean
                // present, the alarm layout and the human switch show and the human layout stays
                // hidden. With no bean from getHumanDetection, both human views hide whatever
                // bEnable is.
                alarmFunctionLayout.setVisibility(bEnable ? View.VISIBLE : View.GONE);

                if (presenter.getHumanDetection() != null) {
                    humanDetectionLayout.setVisibility(bEnable && humanDetectionSwitch.getRightValue() == 1 ? View.VISIBLE : View.GONE);
                    humanDetectionSwitch.setVisibility(bEnable ? View.VISIBLE : View.GONE);
                } else {
                    humanDetectionSwitch.setVisibility(View.GONE);
                    humanDetectionLayout.setVisibility(View.GONE);
                }
                break;
            }
            case R.id.lsi_human_detection_switch: { // 打开/关闭人体检测
                boolean bEnable = humanDetectionSwitch.getRightValue() == 1;
                presenter.setHumanEnabled(bEnable);
                // Only the human layout follows this switch; the switch's own visibility comes
                // from the function switch case and from applyRuleSettings.
                humanDetectionLayout.setVisibility(bEnable ? View.VISIBLE : View.GONE);
                break;
            }
            case R.id.lsi_human_detection_perimeter: {// 增强周界检测
                boolean bEnable = humanPerimeterSwitch.getRightValue() == 1;
                presenter.setPedRuleEnabled(bEnable);
                humanDetectionPerimeterLayout.setVisibility(bEnable ? View.VISIBLE : View.GONE);
                break;
            }
            case R.id.lsi_human_detection_track: {// 自动追踪
                boolean bEnable = humanTrackSwitch.getRightValue() == 1;
                presenter.setShowTrack(bEnable);
                break;
            }
            case R.id.lsi_send_to_phone_switch:
                // From Android 13, POST_NOTIFICATIONS is a runtime permission. checkPermission
                // returns 0 when it is granted. If the permission is not granted and
                // isPushMessageEnabled() is false, the permission is requested and the switch is
                // applied later in onPermissionGranted.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                    if (!presenter.isPushMessageEnabled() &&
                            PermissionChecker.checkPermission(this, android.Manifest.permission.POST_NOTIFICATIONS)
                                    != 0) {
                        requestPermission(com.lib.FunSDK.TS("TR_No_Permission_NOTIFICATIONS"), android.Manifest.permission.POST_NOTIFICATIONS);
                        return;
                    }
                }
                // bEnable is declared here without braces, so it stays in scope for the later
                // cases, which only assign it; wrapping this case in braces would stop them
                // compiling.
                boolean bEnable = sendToPhoneSwitch.getRightValue() == 1;
                presenter.setPushMessageEnabled(bEnable);
                break;
            case R.id.lsi_alarm_picture_switch:
                bEnable = pictureSwitch.getRightValue() == 1;
                presenter.setSnapEnabled(bEnable);
                break;
            case R.id.lsi_alarm_video_switch:
                bEnable = videoSwitch.getRightValue() == 1;
                presenter.setRecordEnabled(bEnable);
                break;
            case R.id.lsi_face_detection:
                bEnable = faceDetectionSwitch.getRightValue() == 1;
                presenter.setFaceDetectionEnabled(bEnable);
                break;
            case R.id.lsi_ipc_alarm_voice_enable:
                bEnable = voiceEnableSwitch.getRightValue() == 1;
                presenter.setVoiceEnabled(bEnable);
                // Turning voice off hides the voice type row, so no voice can be picked until
                // voice is on again.
                voiceTypeItem.setVisibility(bEnable ? View.VISIBLE : View.GONE);
                break;
        }
    }

    /**
     * Closing the dialog does nothing: the switch keeps the image it shows and the presenter is
     * not told.
     */
    @Override
    public void onPermissionDialogClosed(boolean openNow, String permission) {

    }

    @Override
    public void onPermissionGranted(String permission) {
        if (android.Manifest.permission.POST_NOTIFICATIONS.equals(permission)) {
            // The value is read from the switch when the grant arrives, so whatever the switch
            // shows then is what the presenter gets.
            presenter.setPushMessageEnabled(sendToPhoneSwitch.getRightValue() == 1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == 0 || requestCode == 1) {
                com.lib.bean.HumanDetectionBean bean = (com.lib.bean.HumanDetectionBean) data.getSerializableExtra("HumanDetection");
                // A missing bean leaves the presenter's detection data as it was, but the rule
                // type and the line and area images still change.
                if (bean != null) {
                    presenter.setHumanDetection(bean);
                }

                if (requestCode == 0) {// 设置人侧线
                    // This uses the same coding as ruleType in applyRuleSettings: 0 is the
                    // line and 1 is the area.
                    presenter.setPedRuleType(0);

                    humanLineSwitch.setRightImage(1);
                    humanAreaSwitch.setRightImage(0);
                } else { // 设置人测区
                    presenter.setPedRuleType(1);

                    humanLineSwitch.setRightImage(0);
                    humanAreaSwitch.setRightImage(1);
                }
            }
        } else if (resultCode == 200 && requestCode == 100) {
            // -1 is the default when Voice_Type is absent; only positive values are applied, so 0
            // is dropped as well.
            int voiceType = data.getIntExtra("Voice_Type", -1);
            if (voiceType > 0) {
                presenter.setVoiceType(voiceType);
            }
        }
    }

    @Override
    public void initData(android.os.Bundle savedInstanceState) {
        setContentView(R.layout.activity_intelligent_alert);
        // The views are looked up before the presenter exists and before loadConfig, because
        // callbacks such as setDetectionFlags write straight to these fields.
        initViews22();
        presenter = new IntelligentAlertPresenter(this,
                DeviceManager.getInstance().currentDevId,
                DeviceManager.getInstance().currentChannel);
        // The loading dialog is static, so it is bound to this activity before show; the callbacks
        // that end a request dismiss it.
        LoadingDialog.setContext(this);
        LoadingDialog.show(com.lib.FunSDK.TS("Loading_Cfg2"));
        presenter.loadConfig();
    }

    public final void initViews22() {
        titleText = (android.widget.TextView) findViewById(R.id.tv_config_title);

        alarmFunctionLayout = (android.widget.LinearLayout) findViewById(R.id.ll_alarm_function);
        functionSwitch = (com.ui.controls.ListSelectItem) findViewById(R.id.lsi_alarm_function_switch);
        videoSwitch = (com.ui.controls.ListSelectItem) findViewById(R.id.lsi_alarm_video_switch);
        pictureSwitch = (com.ui.controls.ListSelectItem) findViewById(R.id.lsi_alarm_picture_switch);
        sendToPhoneSwitch = (com.ui.controls.ListSelectItem) findViewById(R.id.lsi_send_to_phone_switch);
        alarmGradeSpinner = (android.widget.Spinner) findViewById(R.id.motion_alarm_grade);

        humanDetectionLayout = (android.widget.LinearLayout) findViewById(R.id.ll_human_detection);
        humanDetectionSwitch = (com.ui.controls.ListSelectItem) findViewById(R.id.lsi_human_detection_switch);// 人体检测
        humanPerimeterSwitch = (com.ui.controls.ListSelectItem) findViewById(R.id.lsi_human_detection_perimeter);// 增强周界防护

        faceDetectionSwitch = (com.ui.controls.ListSelectItem) findViewById(R.id.lsi_face_detection);// 人脸检测
        humanTrackSwitch = (com.ui.controls.ListSelectItem) findViewById(R.id.lsi_human_detection_track); // 自动追踪

        humanLineSwitch = (com.ui.controls.ListSelectItem) findViewById(R.id.lsi_human_detection_line);
        humanAreaSwitch = (com.ui.controls.ListSelectItem) findViewById(R.id.lsi_human_detection_area);
        ipcLinkageItem = (com.ui.controls.ListSelectItem) findViewById(R.id.lsi_ipc_linkage);
        // 联动语音
        voiceEnableSwitch = (com.ui.controls.ListSelectItem) findViewById(R.id.lsi_ipc_alarm_voice_enable);
        voiceTypeItem = (com.ui.controls.ListSelectItem) findViewById(R.id.lsi_ipc_alarm_voice_type);

        humanDetectionPerimeterLayout = (android.widget.LinearLayout) findViewById(R.id.ll_human_detection_perimeter);

        // The labels and the values 6, 3 and 1 are passed as parallel arrays in the same order, so
        // the first label goes with 6 and the last with 1.
        setSpinnerItems(R.id.motion_alarm_grade,
                new String[]{
                        com.lib.FunSDK.TS("Alarm_Anvanced"),
                        com.lib.FunSDK.TS("Alarm_Middle"),
                        com.lib.FunSDK.TS("Alarm_Lower")
                },
                new int[]{6, 3, 1}
        );

        titleText.setText(com.lib.FunSDK.TS("TR_Smart_Alarm"));
    }

    @Override
    public void setFaceDetectionVisible(boolean visible) {
        if (visible) {// 是否显示人脸检测
            faceDetectionSwitch.setVisibility(View.VISIBLE);
        } else {
            faceDetectionSwitch.setVisibility(View.GONE);
        }
    }

    @Override
    public void setIpcLinkageVisible(boolean visibile) {
        ipcLinkageItem.setVisibility(visibile ? View.VISIBLE : View.GONE);
    }

    @Override
    public int OnFunSDKResult(android.os.Message msg, com.lib.MsgContent msgContent) {
        return 0;
    }

    @Override
    public void setFaceDetectionChecked(boolean checked) {
        faceDetectionSwitch.setRightImage(checked ? 1 : 0);
    }

    @Override
    public void onLoadError(int code, java.lang.String command, int seq) {
        LoadingDialog.dismiss();
        // Only errors for Detect.MotionDetect are shown to the user. A failure of
        // ChannelSystemFunction@SupportFaceRecognition or Detect.FaceDetection just hides the face
        // detection switch, and any other command only closes the dialog.
        if ("Detect.MotionDetect".equals(command)) {
            ErrorReporter.getInstance().showError(code, seq, command, true);
        } else if ("ChannelSystemFunction@SupportFaceRecognition".equals(command) ||
                "Detect.FaceDetection".equals(command)) {
            setFaceDetectionVisible(false);
        }
    }

    @Override
    public void applyRuleSettings(boolean trackSupported, boolean lineEnabled, boolean areaEnabled, boolean humanEnabled, boolean showTrack, int ruleType, boolean perimeterEnabled) {
        LoadingDialog.dismiss();

        // This follows the function switch as currently shown, not a parameter. The result
        // therefore depends on whether setDetectionFlags has already set that switch.
        @SuppressWarnings("all") boolean bEnable = (functionSwitch.getRightValue() == 1);
        humanDetectionSwitch.setVisibility(bEnable ? View.VISIBLE : View.GONE);
        // Example: function switch on and humanEnabled false leaves the human switch visible and
        // unchecked with its layout hidden; function switch off hides both whatever humanEnabled
        // is.
        humanDetectionLayout.setVisibility(bEnable && humanEnabled ? View.VISIBLE : View.GONE);

        humanDetectionSwitch.setRightImage(humanEnabled ? 1 : 0);
        humanTrackSwitch.setVisibility(trackSupported ? View.VISIBLE : View.GONE);
        humanLineSwitch.setVisibility(lineEnabled ? View.VISIBLE : View.GONE);
        humanAreaSwitch.setVisibility(areaEnabled ? View.VISIBLE : View.GONE);
        humanTrackSwitch.setRightImage(showTrack ? 1 : 0);
        // Any ruleType other than 0 or 1 leaves both images as they were.
        if (ruleType == 0) {// 人测线
            humanLineSwitch.setRightImage(1);
            humanAreaSwitch.setRightImage(0);
        } else if (ruleType == 1) {// 人测区
            humanLineSwitch.setRightImage(0);
            humanAreaSwitch.setRightImage(1);
        }
        // The perimeter image and layout both follow perimeterEnabled, as the perimeter case in
        // onItemClick does for user clicks.
        humanPerimeterSwitch.setRightImage(perimeterEnabled ? 1 : 0);
        humanDetectionPerimeterLayout.setVisibility(perimeterEnabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setDetectionFlags(boolean alarmEnabled, boolean videoEnabled, boolean pictureEnabled, boolean pushMessageEnabled, int motionAlarmGrade) {
        LoadingDialog.dismiss();

        functionSwitch.setRightImage(alarmEnabled ? 1 : 0);
        alarmFunctionLayout.setVisibility(alarmEnabled ? View.VISIBLE : View.GONE);

        videoSwitch.setRightImage(videoEnabled ? 1 : 0);
        pictureSwitch.setRightImage(pictureEnabled ? 1 : 0);
        sendToPhoneSwitch.setRightImage(pushMessageEnabled ? 1 : 0);

        // The grade goes to the spinner through setIntValue under the same id that initViews22
        // filled.
        setIntValue(R.id.motion_alarm_grade, motionAlarmGrade);
    }

    @Override
    public void showSaveError(int code, String seq, int command) {
        LoadingDialog.dismiss();
        ErrorReporter.getInstance().showError(code, command, seq, false);
    }

    @Override
    public void showVoiceSwitch(boolean value) {
        // Any call makes the voice-enable switch visible, and value sets both its image and
        // whether the voice type row shows.
        voiceEnableSwitch.setVisibility(View.VISIBLE);
        voiceTypeItem.setVisibility(value ? View.VISIBLE : View.GONE);
        voiceEnableSwitch.setRightImage(value ? 1 : 0);
    }

    @Override
    public void closeScreen() {
        // The dialog is dismissed before finish so it is not left showing for a screen that has
        // closed.
        LoadingDialog.dismiss();
        finish();
    }
}
