/*
 * Robolectric tests of the settings menu's video rows (encode, record and image) and of which menu
 * rows a device gets. Each save test changes values through spinners, bars or taps, presses the
 * shared save button, idles, and reopens the row from the video management screen to read what was
 * kept. garageEncode logs in once and reaches the second device's channels through the device
 * list, so one test can check that two channels keep separate encode settings. Two further tests
 * check the face row's visibility per device and that the video rows' titles have a visible
 * colour.
 */
package com.mobile.myeye.device.menu.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.graphics.Color;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import android.view.MotionEvent;
import android.view.View;

import com.mobile.myeye.AppFlow;
import com.mobile.myeye.device.encodeconfigure.view.EncodeConfigureActivity;
import com.mobile.myeye.device.imageconfigure.view.ImageConfigureActivity;
import com.mobile.myeye.DeviceSettingsFlow;
import com.mobile.myeye.device.recordconfigure.view.RecordConfigureActivity;
import com.mobile.myeye.device.videomanagement.view.VideoManagementActivity;
import com.mobile.myeye.mainpage.menu.view.MainPageActivity;
import com.mobile.myeye.monitor.view.LiveFlow;
import com.taba.cctvpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The settings menu's video rows: encode, record and image settings, saved and shown again. */
@RunWith(RobolectricTestRunner.class)
public class VideoSettingsTest {

    /**
     * The front door's video management screen, opened from its settings menu.
     */
    private static VideoManagementActivity video() {
        DevMenuSettingActivity menu = DeviceSettingsFlow.menu(DeviceSettingsFlow.FRONT_DOOR);
        return DeviceSettingsFlow.row(menu, R.id.lsi_dev_menu_setting_video, VideoManagementActivity.class);
    }

    /** Presses a spinner (which fills its list) and picks the entry with this text. */
    static void pick(Activity screen, int id, String text) {
        // The spinner must be shown before the touch, which is sent at time 0 and position 0, 0.
        Spinner spinner = (Spinner) screen.findViewById(id);
        AppFlow.shown(spinner).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        for (int i = 0; i < spinner.getCount(); i++) {
            // Items are compared by String.valueOf, so non-String entries match by their string
            // form; the first match wins.
            if (text.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                spinner.setSelection(i);
                // Lets the selection listener run before the caller goes on.
                AppFlow.idle(100);
                return;
            }
        }
        // No entry with that text fails the test and names the missing text.
        throw new AssertionError(text + " is not offered");
    }

    private static String shown(Activity screen, int id) {
        // The selected item as text; with nothing selected this gives "null".
        return String.valueOf(((Spinner) screen.findViewById(id)).getSelectedItem());
    }

    /** The encode screen of channel ch of the Garage recorder (the list's second device), its channel tapped in the device list. */
    private static EncodeConfigureActivity garageEncode(MainPageActivity main, int ch) {
        DevMenuSettingActivity menu = DeviceSettingsFlow.menu(LiveFlow.openFromList(main, 1, ch));
        VideoManagementActivity video = DeviceSettingsFlow.row(menu, R.id.lsi_dev_menu_setting_video, VideoManagementActivity.class);
        // Each call goes through the device list again, so every screen returned is newly built.
        return DeviceSettingsFlow.row(video, R.id.lsi_encode, EncodeConfigureActivity.class);
    }

    private static void save(Activity screen) {
        // Every screen here saves with the same button id; the idle lets the save finish before a
        // screen is reopened.
        AppFlow.tap(screen.findViewById(R.id.iv_dev_video_setting_save_btn));
        AppFlow.idle(1000);
    }

    @Test
    public void aRecordersChannelsKeepTheirOwnEncode() {
        // One login; both channels are reached from the same main page.
        MainPageActivity main = AppFlow.login();
        EncodeConfigureActivity first = garageEncode(main, 0);
        pick(first, R.id.sp_main_resolution, "720P");
        save(first);
        EncodeConfigureActivity second = garageEncode(main, 1);
        pick(second, R.id.sp_main_frame, "20");
        save(second);

        EncodeConfigureActivity firstAgain = garageEncode(main, 0);
        // Channel 0 keeps its new resolution and its frame rate stays at 25, so channel 1's save
        // did not overwrite it.
        assertEquals("720P", shown(firstAgain, R.id.sp_main_resolution));
        assertEquals("25", shown(firstAgain, R.id.sp_main_frame));
        EncodeConfigureActivity secondAgain = garageEncode(main, 1);
        // Channel 1 keeps the default 1080P resolution with its own frame rate of 20.
        assertEquals("1080P", shown(secondAgain, R.id.sp_main_resolution));
        assertEquals("20", shown(secondAgain, R.id.sp_main_frame));
    }

    @Test
    public void menuShowsTheRowsTheDeviceSupports() {
        // The face row is the one the menu shows by the device's answer: Front door has face
        // detection, the Garage recorder has none.
        DevMenuSettingActivity menu = DeviceSettingsFlow.menu(DeviceSettingsFlow.FRONT_DOOR);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.lsi_dev_menu_setting_face).getVisibility());
        menu = DeviceSettingsFlow.menu(DeviceSettingsFlow.GARAGE);
        // GONE, so the Garage recorder's menu gives the face row no space.
        assertEquals(View.GONE, menu.findViewById(R.id.lsi_dev_menu_setting_face).getVisibility());
    }

    @Test
    public void theVideoRowsShowTheirTitles() {
        // The rows give a title but no title colour, so the title keeps the row layout's colour.
        VideoManagementActivity video = video();
        TextView title = (TextView) video.findViewById(R.id.lsi_encode).findViewById(R.id.lsi_title);
        assertEquals("Encoding", title.getText().toString());
        // An alpha of 0 would be a fully transparent colour, a title that cannot be seen.
        assertNotEquals(0, Color.alpha(title.getCurrentTextColor()));
    }

    @Test
    public void encodeResolutionAndFrameRateAreSavedAndShownAgain() {
        VideoManagementActivity video = video();
        EncodeConfigureActivity encode = DeviceSettingsFlow.row(video, R.id.lsi_encode, EncodeConfigureActivity.class);
        assertEquals("1080P", shown(encode, R.id.sp_main_resolution));
        // The frame rate is picked before the resolution; both must survive the save.
        pick(encode, R.id.sp_main_frame, "20");
        pick(encode, R.id.sp_main_resolution, "720P");
        save(encode);

        EncodeConfigureActivity again = DeviceSettingsFlow.row(video, R.id.lsi_encode, EncodeConfigureActivity.class);
        assertEquals("720P", shown(again, R.id.sp_main_resolution));
        assertEquals("20", shown(again, R.id.sp_main_frame));
    }

    @Test
    public void imageFlipIsSavedAndShownAgain() {
        VideoManagementActivity video = video();
        ImageConfigureActivity image = DeviceSettingsFlow.row(video, R.id.lsi_image, ImageConfigureActivity.class);
        // Flip starts off (0); one tap turns it on (1).
        assertEquals(0, image.getIntValue(R.id.iv_dev_image_filp));
        AppFlow.tap(image.findViewById(R.id.iv_dev_image_filp));
        save(image);

        ImageConfigureActivity again = DeviceSettingsFlow.row(video, R.id.lsi_image, ImageConfigureActivity.class);
        assertEquals(1, again.getIntValue(R.id.iv_dev_image_filp));
    }

    @Test
    public void recordModeAndPreRecordAreSavedAndShownAgain() {
        VideoManagementActivity video = video();
        RecordConfigureActivity record = DeviceSettingsFlow.row(video, R.id.lsi_record, RecordConfigureActivity.class);
        // The stream spinner offers two entries; the sub stream test picks index 1.
        assertEquals(2, ((Spinner) record.findViewById(R.id.sp_dev_video_setting_recording)).getCount());
        // The pre-record bar must be shown before its progress is set to 3.
        AppFlow.shown((SeekBar) record.findViewById(R.id.st_0_iPreRecord)).setProgress(3);
        ((Spinner) record.findViewById(R.id.sp_record_mode)).setSelection(0);
        AppFlow.idle(100);
        save(record);

        RecordConfigureActivity again = DeviceSettingsFlow.row(video, R.id.lsi_record, RecordConfigureActivity.class);
        assertEquals(3, ((SeekBar) again.findViewById(R.id.st_0_iPreRecord)).getProgress());
        assertEquals(0, ((Spinner) again.findViewById(R.id.sp_record_mode)).getSelectedItemPosition());
    }

    @Test
    public void theSubStreamsRecordModeIsSavedAndShownAgain() {
        VideoManagementActivity video = video();
        RecordConfigureActivity record = DeviceSettingsFlow.row(video, R.id.lsi_record, RecordConfigureActivity.class);
        ((Spinner) record.findViewById(R.id.sp_dev_video_setting_recording)).setSelection(1);
        // Idles so the stream change is handled before the mode is chosen for it.
        AppFlow.idle(100);
        ((Spinner) record.findViewById(R.id.sp_record_mode)).setSelection(2);
        AppFlow.idle(100);
        save(record);

        // Saved again unchanged from the reopened screen, the sub stream keeps its mode.
        save(DeviceSettingsFlow.row(video, R.id.lsi_record, RecordConfigureActivity.class));
        RecordConfigureActivity again = DeviceSettingsFlow.row(video, R.id.lsi_record, RecordConfigureActivity.class);
        // The reopened screen still shows the sub stream with mode 2 after the second save.
        assertEquals(1, ((Spinner) again.findViewById(R.id.sp_dev_video_setting_recording)).getSelectedItemPosition());
        assertEquals(2, ((Spinner) again.findViewById(R.id.sp_record_mode)).getSelectedItemPosition());
    }
}
