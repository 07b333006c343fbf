/*
 * Robolectric tests of the alarm tab, each starting from the main page that AppFlow.login returns
 * in setUp. The push-settings tests flip a switch on the settings screen of device row 0, then
 * reopen settings for rows 0 and 1 to check that the value is stored per device. The list tests
 * open row 0's alarm list through AlarmFlow.alarmList and tap either the newest row or its record
 * button. Started activities are read back from the Robolectric shadow, so setUp empties the queue
 * the login left.
 */
package com.mobile.myeye.mainpage.mainalarm.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mobile.myeye.AccountFlow;
import com.mobile.myeye.AlarmFlow;
import com.mobile.myeye.AppFlow;
import com.mobile.myeye.activity.PushResultPictureActivity;
import com.mobile.myeye.device.devremoteplay.view.DevRemotePlayActivity;
import com.mobile.myeye.mainpage.menu.view.MainPageActivity;
import com.taba.cctvpro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The alarm tab: a device's push switch and its alarm list, with each alarm's picture and recording. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTabTest {

    /**
     * Set by setUp before each test; the second push test replaces it with the main page of a new
     * login.
     */
    private MainPageActivity main;

    @Before
    public void setUp() {
        main = AppFlow.login();
        // Drops the activities started during login, so getNextStartedActivity in a test returns
        // only what that test's taps started.
        shadowOf(main).clearNextStartedActivities();
        // Granted up front, so any notification-permission check in the alarm screens finds it
        // granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
    }

    @Test
    public void thePushSwitchIsKeptForTheDevice() {
        assertSwitchKeptForTheFirstDeviceAlone(R.id.iv_alarm_push);
    }

    /** The push settings' switch id, off at first, turned on for the first device: on there on reopening, still off for the second. */
    private void assertSwitchKeptForTheFirstDeviceAlone(int id) {
        AlarmPushSettingActivity settings = AlarmFlow.pushSettings(main, 0);
        // The switch must read 0 before the tap, so the test needs a starting state with it off.
        assertEquals(0, settings.getIntValue(id));
        AppFlow.tap(settings.findViewById(id));
        // Idle time lets the tap's work finish before the screen is closed and reopened.
        AppFlow.idle(500);
        settings.finish();

        // Reopening reads the stored value back. A 1 on row 0 shows the change persisted, and a 0
        // on row 1 shows it was not applied to other devices.
        assertEquals(1, AlarmFlow.pushSettings(main, 0).getIntValue(id));
        assertEquals(0, AlarmFlow.pushSettings(main, 1).getIntValue(id));
    }

    @Test
    public void aWechatUsersWechatAlarmSwitchIsKeptForTheDevice() {
        // Resets the account state before a login of another account type; this replaces the main
        // page from setUp.
        AccountFlow.fresh();
        main = AccountFlow.wechatLogin("demo", "demo1234");
        AlarmPushSettingActivity settings = AlarmFlow.pushSettings(main, 0);
        // The row of the extra switch must be visible for this account before the shared helper
        // taps its switch.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.rl_wx_push).getVisibility());
        settings.finish();
        assertSwitchKeptForTheFirstDeviceAlone(R.id.iv_wx_push);
    }

    /** The alarm list of Front door (row 0), its rows laid out; the newest alarm first. */
    private AlarmPushInfoActivity frontDoorAlarms() {
        AlarmPushInfoActivity list = AlarmFlow.alarmList(main, 0);
        // At least two rows must be laid out, and the empty tip must be hidden, before any row is
        // tapped.
        assertTrue(list.alarmList.getChildCount() >= 2);
        assertEquals(View.GONE, list.emptyTip.getVisibility());
        return list;
    }

    /**
     * Joins the row's date text and time text with one space, the form compared with the playback
     * screen's startTime extra.
     */
    private static String shownTime(View row) {
        return ((TextView) row.findViewById(R.id.tv_item_alarm_push_info_Date)).getText() + " "
                + ((TextView) row.findViewById(R.id.tv_item_alarm_push_info_time)).getText();
    }

    @Test
    public void anAlarmOpensItsPicture() {
        AlarmPushInfoActivity list = frontDoorAlarms();
        AppFlow.tap(list.alarmList.getChildAt(0));
        AppFlow.idle(1000);

        // Builds the picture screen from the intent that the row tap started on the list activity.
        PushResultPictureActivity picture = AppFlow.open(list, PushResultPictureActivity.class);
        assertEquals(View.VISIBLE, picture.pictureView.getVisibility());
        // The picture's drawable is polled until set; the assert after it covers a wait that
        // returns without one.
        AccountFlow.waitUntil(() -> picture.pictureView.getDrawable() != null);
        assertNotNull(picture.pictureView.getDrawable());
    }

    @Test
    public void anAlarmOpensItsRecordingAtItsTime() {
        AlarmPushInfoActivity list = frontDoorAlarms();
        View row = list.alarmList.getChildAt(0);
        View record = row.findViewById(R.id.btn_item_alarm_push_info_look_record);
        assertTrue(record.isShown());
        AppFlow.tap(record);

        // The record button starts the playback screen directly. The intent's startTime must equal
        // the row's shown date and time.
        Intent play = shadowOf(list).getNextStartedActivity();
        assertEquals(DevRemotePlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(shownTime(row), play.getStringExtra("startTime"));
    }
}
