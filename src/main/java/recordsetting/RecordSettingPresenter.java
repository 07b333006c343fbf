/*
 * Drives the recording settings screen and keeps one config object for the main stream (Record)
 * and one for the sub stream (ExtRecord). initRecordParams registers these, plus a read-only
 * SupportExtRecord query, through the view. onConfigReceived stores each reply, builds the stream
 * spinner from the support value and fills the screen. Spinner and seek bar callbacks then edit
 * the stored objects in place: the chosen stream gets the selected record mode and the other is
 * set to ClosedRecord. streamType and singleStream decide which object the shared controls write
 * to.
 */
package recordsetting;

import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SeekBar;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.bean.DEV_RecordJSON_JSON;
import com.lib.bean.DEV_SupportExtRecordJSON_JSON;
import com.lib.bean.HandleConfigData;
import com.taba.cctvpro.R;

import devconfig.ConfigParam;
import recordsetting.RecordSettingCallback;
import recordsetting.RecordSettingView;

public class RecordSettingPresenter implements RecordSettingCallback {
    public RecordSettingView view;
    /**
     * 0 while the main stream is chosen in the stream spinner and 1 for the sub stream; it picks
     * the target of the shared controls.
     */
    public int streamType;

    /**
     * Position of ManualRecord in recordModes.
     */
    public final int manualIndex = 0;

    /**
     * Position of ClosedRecord in recordModes; applied to whichever stream is not chosen.
     */
    public final int closedIndex = 1;
    public DEV_RecordJSON_JSON recordConfig, extRecordConfig;
    public DEV_SupportExtRecordJSON_JSON supportExtConfig;
    /**
     * Mode names indexed by spinner position: 0 ManualRecord, 1 ClosedRecord, 2 ConfigRecord.
     */
    public String[] recordModes;
    /**
     * Last position picked in the record mode spinner; it is applied again whenever the stream is
     * switched.
     */
    public int recordModeIndex;
    public ConfigParam supportExtRecordParam, recordParam, extRecordParam;
    /**
     * Set when SupportExtRecord reports ability 2; the shared controls then always edit
     * recordConfig.
     */
    public boolean singleStream;
    /**
     * Becomes true once Record or ExtRecord loads successfully, which lets the stream switch
     * rewrite modes.
     */
    public boolean loaded = false;

    /**
     * True until the Record reply has arrived, and again while the ExtRecord reply fills the
     * screen. While it is true, applyRecordMode does nothing, so spinner callbacks fired while the
     * screen is filled cannot overwrite device values.
     */
    public boolean initialLoad = true;

    /**
     * Creates empty config objects so the fields are non-null before any reply arrives.
     */
    public RecordSettingPresenter(RecordSettingView view) {
        this.view = view;
        this.recordConfig = new DEV_RecordJSON_JSON();
        this.extRecordConfig = new DEV_RecordJSON_JSON();
        this.supportExtConfig = new DEV_SupportExtRecordJSON_JSON();
        recordModes = new String[]{"ManualRecord", "ClosedRecord", "ConfigRecord"};
    }


    @Override
    public void initRecordParams() {
        // SupportExtRecord is only read, with channel -1; Record and ExtRecord are both read and
        // saved.
        supportExtRecordParam = new ConfigParam("SupportExtRecord", supportExtConfig, null);//获取是否支持辅码流
        supportExtRecordParam.channel = -1;
        view.onAddGetConfig(supportExtRecordParam);
        recordParam = new ConfigParam<>("Record", recordConfig, null);//获取主码流配置
        view.onAddConfig(recordParam);
        extRecordParam = new ConfigParam<>("ExtRecord", extRecordConfig, null);//获取子码流配置
        view.onAddConfig(extRecordParam);
    }

    @Override
    public void onConfigReceived(boolean ok, String name, Object value) {
        if ("Record".equals(name)) {
            // Keeps the object delivered with the reply. When this is the object
            // JsonConfigActivity stored in the item's value, edits made here go into what
            // saveConfigs serializes.
            recordConfig = (DEV_RecordJSON_JSON) value;
            if (ok) {
                loaded = ok;
                view.showRecordTimes(recordConfig.getPreRecord(), recordConfig.getPacketLength());
                view.showRecordConfig(recordConfig);
            } else {
                view.onConfigLoadFailed(recordParam);
            }
            // From here on, spinner callbacks may edit recordConfig.
            initialLoad = false;
        } else if ("SupportExtRecord".equals(name)) {
            supportExtConfig = (DEV_SupportExtRecordJSON_JSON) value;
            if (ok) {
                System.out.println(name + "--->" + "是否支持辅码流返回数据成功。" + supportExtConfig.getAbilityPram());
                String ability = supportExtConfig.getAbilityPram();
                // The ability is matched both as a parsed number and as exact hex text. 0 offers
                // the main stream only and marks ExtRecord unsupported, 1 offers main and sub, and
                // 2 offers main only and sets singleStream. Any other value leaves the spinner
                // unset here.
                int i = HandleConfigData.getIntFromHex(ability);
                if (i == 0 || "0x00000000".equals(ability)) {
                    view.initSpinner(R.id.sp_dev_video_setting_recording, new String[]{FunSDK.TS("Main_stream")}, null);//默认主码流
                    view.onExtRecordUnsupported(extRecordParam);
                } else if (i == 1 || "0x00000001".equals(ability)) {
                    view.initSpinner(R.id.sp_dev_video_setting_recording, new String[]{FunSDK.TS("Main_stream"), FunSDK.TS("Sub_stream")}, null);
                } else if (i == 2 || "0x00000002".equals(ability)) {
                    view.initSpinner(R.id.sp_dev_video_setting_recording, new String[]{FunSDK.TS("Main_stream")}, null);//只支持主码流
                    singleStream = true;
                    view.onSingleStreamOnly();
                }
            } else {
                // A failed support read falls back to offering the main stream only.
                view.initSpinner(R.id.sp_dev_video_setting_recording, new String[]{FunSDK.TS("Main_stream")}, null);//默认主码流
            }
        } else if ("ExtRecord".equals(name)) {
            extRecordConfig = (DEV_RecordJSON_JSON) value;
            initialLoad = true;
            if (ok) {
                loaded = ok;
                if (singleStream) {
                    view.showSingleStreamRecord(extRecordConfig);
                } else if ("ConfigRecord".equals(extRecordConfig.getRecordMode()) || "ManualRecord".equals(extRecordConfig.getRecordMode())) {
                    view.setSpinnerSelection(R.id.sp_dev_video_setting_recording, 1);
                    view.showRecordConfig(extRecordConfig);
                }
            } else {
                view.onConfigLoadFailed(extRecordParam);
            }
            initialLoad = false;
        }
    }

    /**
     * Sets the mode named by modeIndex, which must be 0 to 2. When the config has a mask, it also
     * rewrites the first entry of seven mask rows and seven time-section rows; with a null mask it
     * stops after the mode. Example: applyRecordMode(closedIndex, extRecordConfig) sets
     * ClosedRecord and mask 0x00000007 on each row.
     */
    public final void applyRecordMode(int modeIndex, DEV_RecordJSON_JSON targetConfig) {
        if (targetConfig == null || initialLoad) {
            return;
        }

        targetConfig.setRecordMode(recordModes[modeIndex]);

        String[][] mask = targetConfig.getMask();
        if (mask == null) {
            return;
        }

        for (int i = 0; i < 7; i++) {
            // ConfigRecord (index 2) gets a different mask value from the other two modes.
            mask[i][0] = (modeIndex == 2) ? "0x00000006" : "0x00000007";
            targetConfig.getTimeSection()[i][0] = "1 00:00:00-24:00:00";
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        if (parent.getId() == R.id.sp_dev_video_setting_recording) {
            switch (pos) {
                case 0: {//主码流
                    streamType = 0;
                    // Before loading only streamType changes. After loading, choosing the main
                    // stream shows its times, closes the sub stream and applies the remembered
                    // mode to the main stream.
                    if (loaded) {
                        this.view.showRecordTimes(recordConfig.getPreRecord(), recordConfig.getPacketLength());
                        applyRecordMode(closedIndex, extRecordConfig);
                        applyRecordMode(recordModeIndex, recordConfig);
                    }
                }
                break;
                case 1: {//辅码流
                    streamType = 1;
                    // Mirror of the main stream case, with the two configs swapped.
                    if (loaded) {
                        this.view.showRecordTimes(extRecordConfig.getPreRecord(), extRecordConfig.getPacketLength());
                        applyRecordMode(closedIndex, recordConfig);
                        applyRecordMode(recordModeIndex, extRecordConfig);
                    }

                }
                break;
            }
        } else if (parent.getId() == R.id.sp_record_mode) {
            // The mode goes to extRecordConfig only when the sub stream is chosen on a device that
            // is not single-stream; otherwise it goes to recordConfig.
            recordModeIndex = pos;
            applyRecordMode(pos,
                    (streamType != 0 && !singleStream) ? extRecordConfig : recordConfig);
        } else if (parent.getId() == R.id.sp_sub_record_mode) {
            // This spinner always edits extRecordConfig.
            applyRecordMode(pos, extRecordConfig);
        }
    }

    @Override
    public void onSeekBarChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Values are read back from the view by id rather than taken from progress; single-stream
        // devices always write to recordConfig.
        switch (seekBar.getId()) {
            case R.id.st_0_iPreRecord://预录时间
                view.setText(R.id.st_0_iPreRecord_tv, progress + FunSDK.TS("Second"));
                if (singleStream) {
                    recordConfig.setPreRecord(view.getProgress(R.id.st_0_iPreRecord));
                }
                else {
                    view.setText(R.id.st_0_iPreRecord_tv, progress + FunSDK.TS("Second"));
                    switch (streamType) {//0主码流1子码流
                        case 0:
                            recordConfig.setPreRecord(view.getProgress(R.id.st_0_iPreRecord));
                            break;
                        case 1:
                            extRecordConfig.setPreRecord(view.getProgress(R.id.st_0_iPreRecord));
                            break;
                    }
                }
                break;
            case R.id.st_4_iPacketLength: {
                // Packet length never goes below 1: a 0 is pushed back to the bar as 1 before it
                // is shown and stored.
                if (progress <= 0) {
                    progress = 1;
                    seekBar.setProgress(progress);
                }
                view.setText(R.id.st_4_iPacketLength_tv, progress + FunSDK.TS("Minite"));
                if (singleStream) {
                    recordConfig.setPacketLength(view.getProgress(R.id.st_4_iPacketLength));
                }
                else {
                    switch (streamType) {//0主码流1子码流
                        case 0:
                            recordConfig.setPacketLength(view.getProgress(R.id.st_4_iPacketLength));
                            break;
                        case 1:
                            extRecordConfig.setPacketLength(view.getProgress(R.id.st_4_iPacketLength));
                            break;
                    }
                }
            }
            break;
            case R.id.st_sub_0_iPreRecord://子码预录时间
                // The sub-stream bars always edit extRecordConfig, whatever streamType is.
                view.setText(R.id.st_sub_0_iPreRecord_tv, progress + FunSDK.TS("Second"));
                extRecordConfig.setPreRecord(view.getProgress(R.id.st_sub_0_iPreRecord));
                break;
            case R.id.st_sub_4_iPacketLength://子码流录像打包时长
                view.setText(R.id.st_sub_4_iPacketLength_tv, progress + FunSDK.TS("Minite"));
                extRecordConfig.setPacketLength(view.getProgress(R.id.st_sub_4_iPacketLength));
                break;

            default:
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }


    /**
     * Returning false leaves the touch to the view's normal handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            v.getId();
        }
        return false;
    }

    /**
     * Returns 0 without handling any SDK message.
     */
    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }
}
