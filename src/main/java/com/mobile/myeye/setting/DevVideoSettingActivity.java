/*
 * Edits a device's recording settings, which are pre-record time, packet length and record mode,
 * for the main and sub streams. initData registers "SupportExtRecord" as read-only and "Record"
 * and "ExtRecord" as editable, fills the spinners and requests the configs. onConfigLoaded uses
 * the SupportExtRecord ability to decide which streams the stream spinner lists and which configs
 * are dropped, and copies loaded record values into the seek bars and the mode spinner.
 * streamIndex, set when a stream is chosen, decides whether seek-bar and mode changes go to
 * mainRecord or extRecord, and choosing a stream sets the other one to ClosedRecord. The
 * initializing flag blocks applyRecordMode until a record config has loaded, so callbacks fired
 * while views are filled do not rewrite the records.
 */
package com.mobile.myeye.setting;

import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.bean.DEV_RecordJSON_JSON;
import com.lib.bean.DEV_SupportExtRecordJSON_JSON;
import com.taba.cctvpro.R;

import devconfig.ConfigParam;
import devconfig.JsonConfigActivity;

public class DevVideoSettingActivity extends JsonConfigActivity implements AdapterView.OnItemSelectedListener {
    /**
     * These match the stream spinner's item values; the sub-stream-only list maps its single item
     * to subStream.
     */
    public final int mainStream = 0, subStream = 1;
    /**
     * Starts at mainStream (0), so edits go to mainRecord until the sub stream is chosen.
     */
    public int streamIndex;
    public DEV_SupportExtRecordJSON_JSON supportExtRecord = new DEV_SupportExtRecordJSON_JSON();
	public ConfigParam supportExtConfig, recordConfig, extRecordConfig;
    /**
     * Each is replaced by the loaded object in onConfigLoaded; the seek bars and mode spinner
     * write into whichever one streamIndex selects.
     */
    public DEV_RecordJSON_JSON mainRecord = new DEV_RecordJSON_JSON(), extRecord = new DEV_RecordJSON_JSON(); //录像配置全局变量
    /**
     * Kept so that switching streams reapplies the last chosen mode to the newly selected stream.
     */
    public int recordModeIndex;//录像模式，0：一直录像；1：不录像；2：配置录像。
	/**
	 * Set when either record config loads successfully; stream switches change no record until
	 * then.
	 */
	public boolean recordLoaded;

    public boolean initializing = true;
    /**
     * Indexed by the mode spinner value: 0 is ManualRecord (always), 1 is ClosedRecord (never) and
     * 2 is ConfigRecord (linked).
     */
    public String[] recordModes = new String[]{"ManualRecord", "ClosedRecord", "ConfigRecord"};

    public String tag = "DevVideoSettingActivity";

    //-----------------------------------------------------------------------------------------------------
    @Override
    public int OnFunSDKResult(Message msg,MsgContent msgContent){
        return super.OnFunSDKResult(msg,msgContent);
    }

    @Override
    public int validateInput() {
        // No input checks; the loaded and edited records are saved as they are.
        return 0;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_dev_video_setting);
        this.setConfigTitle("Configure_Video");

        supportExtConfig = new ConfigParam("SupportExtRecord", supportExtRecord, null);
        supportExtConfig.channel = -1;
		// Only read; its ability value decides which of the other two configs stay registered.
		addGetConfig(supportExtConfig);

        recordConfig = new ConfigParam("Record", mainRecord, null);
        // Record and ExtRecord are registered for both reading and saving, and onConfigLoaded may
        // drop either from the get or save list.
        addConfig(recordConfig);

        extRecordConfig = new ConfigParam("ExtRecord", extRecord, null);
        addConfig(extRecordConfig);


        setSpinnerItems(R.id.sp_dev_video_setting_clouding, new String[]{FunSDK.TS("Not_save")
                , FunSDK.TS("Alarm_time_main"), FunSDK.TS("Alarm_time_sub"),
                FunSDK.TS("Main_stream"), FunSDK.TS("Sub_stream")}, null);

		// The values 0, 1 and 2 match the indexes of recordModes, so a spinner value can be passed
		// straight to applyRecordMode.
		setSpinnerItems(R.id.sp_record_mode, new String[]{FunSDK.TS("Func_Record_Always"),//配置录像模式
				FunSDK.TS("Func_Record_Never"), FunSDK.TS("Func_Record_Link")} ,
                new int[]{0,1,2});

        ((Spinner) findViewById(R.id.sp_dev_video_setting_recording)).setOnItemSelectedListener(this);
        ((Spinner) findViewById(R.id.sp_record_mode)).setOnItemSelectedListener(this);
		// Called after all three configs and both listeners are set.
		requestConfigs();
    }

    @Override
    public void onConfigLoaded(boolean success,String key, Object jsonConfig) {
        // The reference check may miss an equal string, so equals is what decides.
        if(key == "Record" || key.equals("Record")) {
            mainRecord = (DEV_RecordJSON_JSON) jsonConfig;
            if(success) {
                recordLoaded = true;
                showRecordTimes(mainRecord.getPreRecord(), mainRecord.getPacketLength());
                setRecordModeSpinner(mainRecord);
            } else {
                // A record that failed to load is taken off the save list so it is not written
                // back.
                removeSaveConfig(recordConfig);
            }
            // Cleared whether or not the load succeeded, so applyRecordMode works from now on.
            initializing = false;
        }else if(key == "SupportExtRecord" || key.equals("SupportExtRecord")) {
			supportExtRecord = (DEV_SupportExtRecordJSON_JSON) jsonConfig;
			if(success){
                System.out.println(key+"--->"+"是否支持辅码流返回数据成功。"+supportExtRecord.getAbilityPram());
				String mAbilityPram=supportExtRecord.getAbilityPram();
				// The ability may be given in decimal or hex form. "0" lists only the main stream
				// and stops reading ExtRecord; "1" lists only the sub stream with value subStream
				// and stops reading Record; "2" lists both. Any other value leaves the spinner as
				// it is.
				if("0".equals(mAbilityPram)||"0x00000000".equals(mAbilityPram)){///不支持辅码流
    				setSpinnerItems(R.id.sp_dev_video_setting_recording,
    						new String[]{FunSDK.TS("Main_stream")}, null);
    				removeGetConfig(extRecordConfig);
    			} else if ("1".equals(mAbilityPram)||"0x00000001".equals(mAbilityPram)) {////单码流
    				setSpinnerItems(R.id.sp_dev_video_setting_recording,
    						new String[]{FunSDK.TS("Sub_stream")}, new int[]{subStream});
    				removeGetConfig(recordConfig);
                } else if ("2".equals(mAbilityPram)||"0x00000002".equals(mAbilityPram)) {////双码流
    				setSpinnerItems(R.id.sp_dev_video_setting_recording,
    						new String[]{FunSDK.TS("Main_stream"),FunSDK.TS("Sub_stream")}, null);
    			}
			} else{
				// When the ability cannot be read, only the main stream is offered, but both
				// record configs stay registered.
				setSpinnerItems(R.id.sp_dev_video_setting_recording,
						new String[]{FunSDK.TS("Main_stream")}, null);
			}
	    }else if(key == "ExtRecord" || key.equals("ExtRecord")) {
            extRecord = (DEV_RecordJSON_JSON) jsonConfig;
            if(success){
                    recordLoaded = success;
                    // Only when the sub stream is recording (ConfigRecord or ManualRecord) does
                    // the view switch to it and show its mode; otherwise the main-stream display
                    // stays.
                    if ("ConfigRecord".equals(extRecord.getRecordMode())
                            ||"ManualRecord".equals(extRecord.getRecordMode())){
                        setIntValue(R.id.sp_dev_video_setting_recording, subStream);
                        setRecordModeSpinner(extRecord);
                    }
            } else {
                // A failed ExtRecord load is taken off the save list for the same reason as
                // Record.
                removeSaveConfig(extRecordConfig);
            }
            initializing = false;
	    }
        return;
    }
	/**
	 * ConfigRecord maps to 2 and ManualRecord to 0; any other string, ClosedRecord included, maps
	 * to 1.
	 */
	public final void setRecordModeSpinner(DEV_RecordJSON_JSON jo){
		if (jo.getRecordMode().equals("ConfigRecord")) {
            setIntValue(R.id.sp_record_mode, 2);
        } else if(jo.getRecordMode().equals("ManualRecord")){
            setIntValue(R.id.sp_record_mode,0);
        }  else {
			setIntValue(R.id.sp_record_mode, 1);
		}
	}
	/**
	 * recordMode must be 0–2 to index recordModes. When a mask is present, mask and timeSection
	 * need at least 7 rows; only column 0 of each day is rewritten, set to a full-day section.
	 * A record already in that mode is left as it is.
	 */
	public final void applyRecordMode(int recordMode, DEV_RecordJSON_JSON jo) {
        // Also does nothing while initializing is true, which keeps spinner callbacks fired before
        // any record has loaded from changing a record.
        if(jo == null || initializing || recordModes[recordMode].equals(jo.getRecordMode()))
            return;
        jo.setRecordMode(recordModes[recordMode]);
        if(jo.getMask() == null)
            return;
            for (int k = 0; k < 7; k++) {
                // Mode 2 gets one mask value and modes 0 and 1 the other, and every day's first
                // section becomes the whole day.
                jo.getMask()[k][0] = recordMode == 2 ?"0x00000006":"0x00000007";
                jo.getTimeSection()[k][0] = "1 00:00:00-24:00:00";

            }
    }
	/**
	 * i is shown in seconds and j in minutes, and both the seek bars and their labels are updated.
	 */
	public void showRecordTimes(int i,int j){
		setIntValue(R.id.st_0_iPreRecord, i);
		setIntValue(R.id.st_4_iPacketLength, j);

		setStringValue(R.id.st_0_iPreRecord_tv, (i==0||i==1)?i+FunSDK.TS("Second"):i+FunSDK.TS("Second"));
		setStringValue(R.id.st_4_iPacketLength_tv, (j==0||j==1)?j+FunSDK.TS("Minite"):j+FunSDK.TS("Minite"));
	}
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        System.out.println("onItemSelected--->"+position+";MainStream:0;SubStream:1");
        if(parent.getId()== R.id.sp_dev_video_setting_recording) {//switch between main stream and sub stream
            //用于显示录像配置数据
            // The spinner's values map its position to the stream, so the sub-stream-only list
            // gives subStream at position 0.
            switch (getIntValue(R.id.sp_dev_video_setting_recording)) {
                // Switching to the main stream closes the sub stream and gives main the last
                // chosen mode. For example, with recordModeIndex 2, extRecord becomes ClosedRecord
                // and mainRecord becomes ConfigRecord with full-day masks.
                case mainStream:
                    streamIndex = mainStream;
                    if (recordLoaded) {
                        showRecordTimes(mainRecord.getPreRecord(), mainRecord.getPacketLength());
                        applyRecordMode(1, extRecord);
                        applyRecordMode(recordModeIndex, mainRecord);
                    }
                    break;
                case subStream:
                    streamIndex = subStream;
                    if (recordLoaded) {
                        // This mirrors the main-stream case: main is closed and the sub stream
                        // takes the chosen mode.
                        showRecordTimes(extRecord.getPreRecord(), extRecord.getPacketLength());
                        applyRecordMode(1, mainRecord);
                        applyRecordMode(recordModeIndex, extRecord);
                    }
                    break;
            }
        }else if(parent.getId() == R.id.sp_record_mode) {
            // The mode is applied only to the currently selected stream's record.
            recordModeIndex = position;
            DEV_RecordJSON_JSON obj = streamIndex == mainStream ? mainRecord : extRecord;
            applyRecordMode(position, obj);
        }
    }



    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    ///////////////////////////////////////////////////////////////////////////
	// 当移动拖动条是起作用
	///////////////////////////////////////////////////////////////////////////
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// The label is built from progress, while the stored value is read back from the bar and
		// goes to the current stream's record.
		if (R.id.st_0_iPreRecord == seekBar.getId()) {//预录时间
			setStringValue(R.id.st_0_iPreRecord_tv, (progress==0||progress==1)?""+progress + FunSDK.TS("Second"):""+progress + FunSDK.TS("Second"));
            switch (streamIndex) {
                case mainStream:
                    mainRecord.setPreRecord(getIntValue(R.id.st_0_iPreRecord));
                    break;
                case subStream:
                    extRecord.setPreRecord(getIntValue(R.id.st_0_iPreRecord));
                    break;
            }
		} else if (R.id.st_4_iPacketLength == seekBar.getId()) {//录像打包时长
			// Packet length is kept at 1 or more. Dragging to 0 resets the bar to 1, so the value
			// read back and saved is 1.
			if (progress <= 0) {
				progress = 1;
				seekBar.setProgress(progress);
			}
            switch (streamIndex) {
                case mainStream:
                    mainRecord.setPacketLength(getIntValue(R.id.st_4_iPacketLength));
                    break;
                case subStream:
                    extRecord.setPacketLength(getIntValue(R.id.st_4_iPacketLength));
                    break;
            }
			setStringValue(R.id.st_4_iPacketLength_tv, (progress==0||progress==1)?""+progress + FunSDK.TS("Minite"):""+progress + FunSDK.TS("Minite"));
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction()==MotionEvent.ACTION_DOWN) {
			v.getId();
		}
		// Returning false leaves the touch unconsumed, so the view's own handling still runs.
		return false;
	}
}
