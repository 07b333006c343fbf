package com.mobile.myeye.device.menu.view;

import static org.junit.Assert.assertEquals;

import android.widget.SeekBar;
import android.widget.Spinner;

import com.mobile.myeye.AppFlow;
import com.mobile.myeye.DeviceFlow11;
import com.mobile.myeye.device.recordconfigure.view.RecordConfigureActivity;
import com.mobile.myeye.device.videomanagement.view.VideoManagementActivity;
import com.taba.cctvpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The settings menu's video rows: encode, record and image settings, saved and shown again. */
@RunWith(RobolectricTestRunner.class)
public class VideoSettingsTest {

    private static VideoManagementActivity video() {
        DevMenuSettingActivity menu = DeviceFlow11.menu(DeviceFlow11.FRONT_DOOR);
        return DeviceFlow11.row(menu, R.id.lsi_dev_menu_setting_video, VideoManagementActivity.class);
    }

    @Test
    public void recordModeAndPreRecordAreSavedAndShownAgain() {
        VideoManagementActivity video = video();
        RecordConfigureActivity record = DeviceFlow11.row(video, R.id.lsi_record, RecordConfigureActivity.class);
        assertEquals(2, ((Spinner) record.findViewById(R.id.sp_dev_video_setting_recording)).getCount());
        ((SeekBar) record.findViewById(R.id.st_0_iPreRecord)).setProgress(3);
        ((Spinner) record.findViewById(R.id.sp_record_mode)).setSelection(0);
        AppFlow.idle(100);
        record.findViewById(R.id.iv_dev_video_setting_save_btn).performClick();
        AppFlow.idle(1000);

        RecordConfigureActivity again = DeviceFlow11.row(video, R.id.lsi_record, RecordConfigureActivity.class);
        assertEquals(3, ((SeekBar) again.findViewById(R.id.st_0_iPreRecord)).getProgress());
        assertEquals(0, ((Spinner) again.findViewById(R.id.sp_record_mode)).getSelectedItemPosition());
    }
}
