/*
 * Robolectric tests of the remote playback screen, reached from the live view's playback button,
 * from the settings menu, or from an intent carrying a "startTime" extra. Most tests start with
 * yesterdayFromLive, which opens a device channel's live view, taps playback and picks yesterday
 * in the date picker, then idles so the work queued by that choice runs. The assertions read the
 * first player's window 0: its status is 0 right after opening and 1 after one press of the play
 * control, and its PlayerInfo playHandle is nonzero once playback has opened.
 */
package com.mobile.myeye.device.devremoteplay.view;

import static com.mobile.myeye.AccountFlow.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.mobile.myeye.AppFlow;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.device.menu.view.DevMenuSettingActivity;
import com.mobile.myeye.monitor.view.LiveFlow;
import com.mobile.myeye.monitor.view.MonitorActivity;
import com.taba.cctvpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import app.device2.DeviceManager;
import app.util.AppUtils;
import player.PlayerInfo;

/** Remote playback by time and by file, from the live view, the settings menu and an alarm's time. */
@RunWith(RobolectricTestRunner.class)
public class DevRemotePlayActivityTest {

    /**
     * Device serial whose channel 0 most tests open; the alarm test also writes it into
     * DeviceManager as the current device.
     */
    private static final String FRONT_DOOR = "a1b2c3d4e5f60001";

    /**
     * The channel data of window 0 of the first player, cast to PlayerInfo; tests read its
     * playHandle and shift its recordStartTime.
     */
    private static PlayerInfo player(DevRemotePlayActivity play) {
        return (PlayerInfo) play.players[0].getWndCtrl().getChnData(0);
    }

    /**
     * A fresh Calendar on each call, one day before now; Calendar.add rolls the month and year
     * back when needed, so on the 1st it gives the last day of the month before.
     */
    private static Calendar yesterday() {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        return day;
    }

    /** Opens remote playback from the live view of channel ch of sn and picks yesterday there. */
    private static DevRemotePlayActivity yesterdayFromLive(String sn, int ch) {
        MonitorActivity live = LiveFlow.openLive(sn, ch);
        AppFlow.tap(live.findViewById(R.id.playback));
        DevRemotePlayActivity play = AppFlow.open(live, DevRemotePlayActivity.class);
        pickYesterday(play);
        return play;
    }

    /** Picks yesterday, whose records all lie in the past, in the screen's date picker. */
    private static void pickYesterday(DevRemotePlayActivity play) {
        Calendar day = yesterday();
        AppFlow.tap(play.findViewById(R.id.tv_date));
        // DatePickerDialog.updateDate takes a zero-based month, as Calendar.MONTH gives, so the
        // three fields pass through unchanged.
        play.datePickerDialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        AppFlow.tap(play.datePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // Lets the work the date change queued run before the caller asserts.
        AppFlow.idle(2000);
    }

    @Test
    public void byTimeFromTheLiveViewPlaysTheDayPicked() {
        DevRemotePlayActivity play = yesterdayFromLive(FRONT_DOOR, 0);
        // A nonzero handle shows that playback of the picked day was opened.
        assertNotEquals(0, player(play).playHandle);
        assertEquals(0, play.players[0].getStatus(0));
        // Expects the day unpadded after the last dash, so the 7th must end in "-7".
        assertTrue(play.dateText.getText().toString().endsWith("-" + yesterday().get(Calendar.DAY_OF_MONTH)));

        // The play control toggles the status: 1 after the first press, back to 0 after the
        // second.
        click(play, R.id.control_play);
        assertEquals(1, play.players[0].getStatus(0));
        click(play, R.id.control_play);
        assertEquals(0, play.players[0].getStatus(0));

        click(play, R.id.play_speed);
        click(play, R.id.positive_speed_4);
        assertEquals("4x", play.speedText.getText().toString());

        click(play, R.id.capture_picture);
        // Counts files in the image folder, so exactly one snapshot must be there after one
        // capture.
        assertEquals(1, new File(MyEyeApplication.defaultImgSavePath).list().length);

        click(play, R.id.record_video);
        assertTrue(play.players[0].isRecording(0));
        // Moves the recording's start five seconds back, since the player times the recording
        // against the wall clock and idling here does not move that clock.
        player(play).recordStartTime -= 5000;
        click(play, R.id.record_video);
        // Matched by prefix, so anything may follow "Record_success" in the toast.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Record_success"));
        assertEquals(1, new File(MyEyeApplication.defaultVideoSavePath).list().length);
    }

    /** Drags the view dx pixels to the left, as a finger does, holds, lifts, and lets the seek run. */
    private static void drag(View view, int dx) {
        // Every event of the gesture shares the down time t, which marks them as one gesture.
        long t = SystemClock.uptimeMillis();
        int x = view.getWidth() / 2, y = view.getHeight() / 2;
        AppFlow.shown(view).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Five moves 100 ms apart; Math.min(i, 4) makes the fourth move reach the full offset and
        // the fifth repeat it, a still hold before lifting: for dx 800 the offsets are 200, 400,
        // 600, 800, 800.
        for (int i = 1; i <= 5; i++) {
            AppFlow.idle(100);
            view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x - dx * Math.min(i, 4) / 4f, y, 0));
        }
        // The finger lifts at the full offset dx left of centre.
        view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x - dx, y, 0));
        // Gives the seek time to run after the finger lifts.
        AppFlow.idle(1000);
    }

    @Test
    public void draggingTheTimelineSeeksToTheTimeDraggedTo() {
        DevRemotePlayActivity play = yesterdayFromLive(FRONT_DOOR, 0);
        // The timeline shows 8 hours across the screen: 12 hours on is 12:00.
        drag(play.bannerLayout, play.screenWidth / 8 * 12);
        assertEquals("12:00:00", play.tipText.getText().toString());
        // The position is in seconds since midnight: 12 * 3600 = 43200.
        assertEquals(12 * 3600, play.presenter.getSearchResult().getPosition());
    }

    @Test
    public void byFileFromTheSettingsMenuPlaysTheFileChosen() {
        MonitorActivity live = LiveFlow.openLive(FRONT_DOOR, 0);
        // Zeroed before this tap and before the next one, as the download test's open helper also
        // does before its menu taps.
        AppUtils.lastClickTime = 0;
        AppFlow.tap(live.findViewById(R.id.btn_menu));
        DevMenuSettingActivity menu = AppFlow.open(live, DevMenuSettingActivity.class);
        AppUtils.lastClickTime = 0;
        AppFlow.tap(menu.findViewById(R.id.lsi_dev_menu_setting_remote));
        DevRemotePlayActivity play = AppFlow.open(menu, DevRemotePlayActivity.class);
        pickYesterday(play);
        // Yesterday holds three files for this device, and the container that holds the file list
        // is shown.
        assertEquals(3, play.fileFragment.getFileModel().fileList.size());
        assertEquals(View.VISIBLE, play.fragmentContainer.getVisibility());

        // The second file of the day, 12:30 to 12:45, chosen: playback goes on from its start.
        AppFlow.tapItem(play.fileFragment.gallery, 1);
        AppFlow.idle(1000);
        assertEquals("12:30:00", play.tipText.getText().toString());
        // Status 0 again: the chosen file plays rather than staying paused.
        assertEquals(0, play.players[0].getStatus(0));
    }

    @Test
    public void theGaragesFisheyeChannelPlaysBackInTheModeChosen() {
        // Channel 3 of the second device, which the player reports as a 360 lens.
        DevRemotePlayActivity play = yesterdayFromLive("a1b2c3d4e5f60002", 3);
        assertNotEquals(0, player(play).playHandle);
        assertTrue(play.players[0].is360Lens(0));
        // Opens the fisheye install choices; picking the cylinder then sets video mode 3.
        AppFlow.tap(play.findViewById(R.id.fish_install));
        AppFlow.tap(play.fishEyeView.modeCylinder);
        assertEquals(3, play.players[0].getVideoMode());
    }

    /** Taps the "+" of an empty window (the layout numbers its window cells as their ids). */
    private static void tapAdd(DevRemotePlayActivity play, int window) {
        // The window number is passed to findViewById as an id, and the cell's first child is the
        // "+".
        AppFlow.tap(((ViewGroup) play.multiWinLayout.findViewById(window)).getChildAt(0));
        AppFlow.idle(1000);
    }

    @Test
    public void thePlusOfAnEmptyWindowOpensTheDeviceListAndPlaysTheChannelPicked() {
        DevRemotePlayActivity play = yesterdayFromLive("a1b2c3d4e5f60002", 0);
        // Switches the window layout so that window 1 exists and is empty.
        click(play, R.id.switch_window);
        tapAdd(play, 1);
        // While the device list is open the first window's status is 1; leaving the list by its
        // back button returns it to 0.
        assertTrue(play.deviceListDialog.isAdded());
        assertEquals(1, play.players[0].getStatus(0));
        AppFlow.tap(play.deviceListDialog.backButton);
        AppFlow.idle(1000);
        assertEquals(0, play.players[0].getStatus(0));

        // The Garage's row: the first tap loads its channels, the second opens them; then CAM2.
        tapAdd(play, 1);
        ExpandableListView list = play.deviceListDialog.listView;
        for (int tap = 0; tap < 2; tap++) {
            // Group 1 is converted to a flat row index, since tapItem works on list rows and
            // groups and children share one row sequence.
            AppFlow.tapItem(list, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1)));
            AppFlow.idle(1000);
        }
        // Child 1 of group 1, the second channel of the second device.
        int row = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 1));
        AppFlow.tapItem(list, row);
        AppFlow.tap(play.deviceListDialog.startButton);
        AppFlow.idle(2000);
        // The second player gets channel 1, opens it, and plays.
        assertEquals(1, play.players[1].getChannelId());
        assertNotEquals(0, ((PlayerInfo) play.players[1].getWndCtrl().getChnData(0)).playHandle);
        assertEquals(0, play.players[1].getStatus(0));
    }

    @Test
    public void anAlarmsStartTimeOpensPlaybackAtThatTime() {
        // Set before the screen is built, since this intent carries only a start time, not a
        // device or channel.
        android.app.Activity main = AppFlow.login();
        DeviceManager.getInstance().currentDevId = FRONT_DOOR;
        DeviceManager.getInstance().currentChannel = 0;
        // Built with Locale.US so the date uses ASCII digits, giving yesterday's date followed by
        // " 12:35:00".
        Intent intent = new Intent(main, DevRemotePlayActivity.class).putExtra("startTime",
                new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(yesterday().getTime()) + " 12:35:00");
        // setup() takes the activity through create, start and resume.
        DevRemotePlayActivity play = Robolectric.buildActivity(DevRemotePlayActivity.class, intent).setup().get();
        AppFlow.idle(2000);
        assertNotEquals(0, player(play).playHandle);
        // The tip text shows the time the intent asked for, not the start of the day.
        assertEquals("12:35:00", play.tipText.getText().toString());
        assertTrue(play.dateText.getText().toString().endsWith("-" + yesterday().get(Calendar.DAY_OF_MONTH)));
    }
}
