/*
 * Edits recording settings: record mode, pre-record seconds and packet length minutes for the main
 * stream and, on single-stream devices, the sub stream. It builds on JsonConfigActivity and hands
 * loading and parsing to a RecordSettingPresenter. The presenter adds configs through
 * onAddGetConfig and onAddConfig, receives loaded JSON through onConfigLoaded, and pushes values
 * back through showRecordConfig, showRecordTimes, showSingleStreamRecord and the setText and
 * setSpinnerSelection helpers. Spinner selections and seek bar moves go straight to the presenter.
 */
package com.mobile.myeye.device.recordconfigure.view;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.lib.FunSDK;
import com.lib.bean.DEV_RecordJSON_JSON;
import com.taba.cctvpro.R;

import devconfig.ConfigParam;
import devconfig.JsonConfigActivity;
import recordsetting.RecordSettingCallback;
import recordsetting.RecordSettingView;
import recordsetting.RecordSettingPresenter;

/**
 * 录像设置.
 *
 */
public class RecordConfigureActivity extends JsonConfigActivity implements RecordSettingView {

    public RecordSettingCallback presenter;

    @Override
    public void initData(Bundle bundle) {
        // Spinners get their items before the presenter is created and before configs are
        // requested.
        setContentView(R.layout.activity_record_configure);
        initSpinners();
        initCustomViews();
        initPresenter();
    }

    public final void initSpinners() {
        setConfigTitle("Configure_Video");
        setSpinnerItems(R.id.sp_dev_video_setting_clouding,
                new String[]{
                        FunSDK.TS("Not_save"),
                        FunSDK.TS("Alarm_time_main"),
                        FunSDK.TS("Alarm_time_sub"),
                        FunSDK.TS("Main_stream"),
                        FunSDK.TS("Sub_stream")
                }, null);
        String[] arr = new String[]{
                FunSDK.TS("Func_Record_Always"),
                FunSDK.TS("Func_Record_Never"),
                FunSDK.TS("Func_Record_Link")
        };
        // Values 0, 1 and 2 pair with Always, Never and Link in that order; the main and
        // sub-stream mode spinners share the same pairs.
        int[] nums = new int[]{0, 1, 2};
        setSpinnerItems(R.id.sp_record_mode, arr, nums);
        setSpinnerItems(R.id.sp_sub_record_mode, arr, nums);
    }

    public final void initCustomViews() {

    }

    public final void initPresenter() {
        presenter = new RecordSettingPresenter(this);
        // Record params are set up before the spinners get the presenter as listener and before
        // requestConfigs asks the device for data.
        presenter.initRecordParams();
        ((Spinner) findViewById(R.id.sp_dev_video_setting_recording)).setOnItemSelectedListener(presenter);
        ((Spinner) findViewById(R.id.sp_record_mode)).setOnItemSelectedListener(presenter);
        ((Spinner) findViewById(R.id.sp_sub_record_mode)).setOnItemSelectedListener(presenter);
        requestConfigs();
    }

    @Override
    public int validateInput() {
        // Every input passes: 0 is returned with no field checks.
        return 0;
    }

    @Override
    public void showRecordTimes(int preRecord, int packetLength) {
        setIntValue(R.id.st_0_iPreRecord, preRecord);
        setIntValue(R.id.st_4_iPacketLength, packetLength);
        // e.g. preRecord 5 is shown as 5 followed by the translated "Second" text, and
        // packetLength 60 as 60 followed by "Minite".
        setStringValue(R.id.st_0_iPreRecord_tv, preRecord + FunSDK.TS("Second"));
        setStringValue(R.id.st_4_iPacketLength_tv, packetLength + FunSDK.TS("Minite"));
    }

    @Override
    public void onAddGetConfig(ConfigParam configParam) {
        addGetConfig(configParam);
    }

    @Override
    public void onAddConfig(ConfigParam configParam) {
        addConfig(configParam);
    }

    @Override
    public void onConfigLoaded(boolean result, String type, Object configJson) {
        presenter.onConfigReceived(result, type, configJson);
    }

    @Override
    public int getProgress(int id) {
        return getIntValue(id);
    }

    @Override
    public void onExtRecordUnsupported(ConfigParam configParam) {
        // An unsupported extended record config is dropped with removeConfig, while a failed load
        // below uses removeSaveConfig instead.
        removeConfig(configParam);
    }

    @Override
    public void onConfigLoadFailed(ConfigParam configParam) {
        removeSaveConfig(configParam);
    }

    @Override
    public void showSingleStreamRecord(DEV_RecordJSON_JSON subRecordJSON) {
        // "ConfigRecord" selects value 2 (Link), "ManualRecord" value 0 (Always), and any other
        // mode value 1 (Never).
        if (subRecordJSON.getRecordMode().equals("ConfigRecord")) {
            setIntValue(R.id.sp_sub_record_mode, 2);
        } else if (subRecordJSON.getRecordMode().equals("ManualRecord")) {
            setIntValue(R.id.sp_sub_record_mode, 0);
        } else {
            setIntValue(R.id.sp_sub_record_mode, 1);
        }
        setIntValue(R.id.st_sub_0_iPreRecord, subRecordJSON.getPreRecord());
        setIntValue(R.id.st_sub_4_iPacketLength, subRecordJSON.getPacketLength());
        setStringValue(R.id.st_sub_0_iPreRecord_tv, subRecordJSON.getPreRecord() + FunSDK.TS("Second"));
        setStringValue(R.id.st_sub_4_iPacketLength_tv, subRecordJSON.getPacketLength() + FunSDK.TS("Minite"));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        presenter.onSeekBarChanged(seekBar, progress, fromUser);
    }

    @Override
    public void onSingleStreamOnly() {
        // For single-stream devices the recording spinner is hidden behind a text label, and the
        // sub-stream front and record-mode rows are shown.
        findViewById(R.id.sp_dev_video_setting_recording).setVisibility(View.GONE);
        findViewById(R.id.tv_dev_video_setting_recording).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_sub_dev_video_setting_front).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_sub_record_mode).setVisibility(View.VISIBLE);
    }

    @Override
    public void showRecordConfig(DEV_RecordJSON_JSON mRecordJSON) {
        // Same mode mapping as the sub stream: "ConfigRecord" to 2, "ManualRecord" to 0, anything
        // else to 1.
        if (mRecordJSON.getRecordMode().equals("ConfigRecord")) {
            setIntValue(R.id.sp_record_mode, 2);
        } else if (mRecordJSON.getRecordMode().equals("ManualRecord")) {
            setIntValue(R.id.sp_record_mode, 0);
        } else {
            setIntValue(R.id.sp_record_mode, 1);
        }
    }

    @Override
    public void setText(int id, String value) {
        setStringValue(id, value);
    }

    @Override
    public void setSpinnerSelection(int id, int value) {
        setIntValue(id, value);
    }

    @Override
    public void initSpinner(int id, String[] arrayStr, int[] arrayInt) {
        setSpinnerItems(id, arrayStr, arrayInt);
    }

}
