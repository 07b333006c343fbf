/*
 * Exercises two alarm paths under Robolectric. In the first, the PushService that the main page
 * starts is run by hand after push is switched on for Front door, and MpsClient.DeviceAlarm then
 * raises a notification. In the second, MyFireBaseMessagingService turns a JSON payload into a
 * notification. setUp logs in and grants notification permission before every test.
 * pushOnAndServiceRunning must run before any test reads settings or PushService's device lists.
 * The last test checks that PushResultActivity's adapter no longer gets its own SDK id back once
 * the screen is destroyed.
 */
package com.mobile.myeye.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.lib.FunSDK;
import com.lib.Mps.MpsClient;
import com.mobile.myeye.AccountFlow;
import com.mobile.myeye.AlarmFlow;
import com.mobile.myeye.AppFlow;
import com.mobile.myeye.activity.PushResultActivity;
import com.mobile.myeye.mainpage.mainalarm.view.AlarmPushInfoActivity;
import com.mobile.myeye.mainpage.mainalarm.view.AlarmPushSettingActivity;
import com.mobile.myeye.mainpage.menu.view.MainPageActivity;
import com.mobile.myeye.push.entity.AlarmPushLinkInfo;
import com.taba.cctvpro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import app.adapters.AlarmPushAdapter;
import push.PushManager;

/** Alarms reaching the phone: the SDK's push (PushService) and a Firebase message. */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
    private static final String FRONT_DOOR = "a1b2c3d4e5f60001";

    /**
     * main is the page that setUp logs in. settings is set only by pushOnAndServiceRunning, and
     * the switch-off test taps its control again.
     */
    private MainPageActivity main;
    private AlarmPushSettingActivity settings;

    @Before
    public void setUp() {
        main = AppFlow.login();
        // The notification permission is granted by its string name.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
    }

    /** Switches push on for Front door in the alarm tab, then runs the push service the device list started. */
    private void pushOnAndServiceRunning() {
        // The service the main page started must be PushService. Its intent is reused so the
        // service is built as the app started it.
        Intent start = shadowOf(main).getNextStartedService();
        assertEquals(PushService.class.getName(), start.getComponent().getClassName());
        settings = AlarmFlow.pushSettings(main, 0);
        AppFlow.tap(settings.findViewById(R.id.iv_alarm_push));
        AppFlow.idle(500);
        // create is run, then startCommand with flags 0 and start id 1. waitUntil polls until the
        // service's push device list holds at least one device.
        Robolectric.buildService(PushService.class, start).create().startCommand(0, 1);
        AccountFlow.waitUntil(() -> !PushService.mPushDeviceList.isEmpty());
    }

    @Test
    public void aDevicesAlarmIsNotifiedAndOpensItsAlarmList() {
        pushOnAndServiceRunning();
        // Exactly one push link is expected, for Front door, and it is marked as linked.
        List<AlarmPushLinkInfo> links = PushManager.loadAllLinkInfos(RuntimeEnvironment.getApplication());
        assertEquals(1, links.size());
        assertEquals(FRONT_DOOR, links.get(0).getDevId());
        assertTrue(links.get(0).getIsLink());

        // A VideoMotion alarm on channel 0 must produce one notification whose text begins with
        // the device name.
        MpsClient.DeviceAlarm(FRONT_DOOR, 0, "VideoMotion");
        AppFlow.idle(500);
        assertEquals(1, AlarmFlow.notifications().size());
        Notification note = AlarmFlow.notifications().get(0);
        assertTrue(note.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("Front door"));

        // The notification's saved intent opens AlarmPushInfoActivity, and the test builds that
        // activity from the same intent.
        Intent open = shadowOf(note.contentIntent).getSavedIntent();
        assertEquals(AlarmPushInfoActivity.class.getName(), open.getComponent().getClassName());
        AlarmPushInfoActivity list = Robolectric.buildActivity(AlarmPushInfoActivity.class, open).setup().get();
        AppFlow.idle(1000);
        // The newest alarm, first in the list, is the one just notified.
        String newest = list.presenter.getAlarms().get(0).getStartTime();
        // The newest alarm's start time must fall within 60_000 ms, one minute, of now.
        assertTrue(System.currentTimeMillis() - parse(newest) < 60_000);
        assertTrue(list.alarmList.getChildCount() > 0);
    }

    /**
     * Parses times written as yyyy-MM-dd HH:mm:ss in the default time zone. Text that cannot be
     * parsed fails the test with an AssertionError carrying that text.
     */
    private static long parse(String time) {
        try {
            return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).parse(time).getTime();
        } catch (java.text.ParseException e) {
            throw new AssertionError(time);
        }
    }

    @Test
    public void pushSwitchedOffStopsTheDevicesAlarms() {
        pushOnAndServiceRunning();
        // A second tap on the same push control switches push off again.
        AppFlow.tap(settings.findViewById(R.id.iv_alarm_push));
        AppFlow.idle(500);
        // The device answers that it pushes no more; the service counts it among the devices not pushed.
        assertTrue(PushService.mNotPushDeviceList.stream().anyMatch(d -> FRONT_DOOR.equals(d.getSn())));
        // Its link is gone from the push link table.
        assertTrue(PushManager.loadAllLinkInfos(RuntimeEnvironment.getApplication()).isEmpty());

        // With push off, the same alarm must raise no notification.
        MpsClient.DeviceAlarm(FRONT_DOOR, 0, "VideoMotion");
        AppFlow.idle(500);
        assertTrue(AlarmFlow.notifications().isEmpty());
    }

    @Test
    public void aFirebaseMessageBecomesANotification() {
        // The payload extra carries AlarmEvent, SerialNumber and AlarmID, and is delivered with
        // the messaging event action.
        Intent message = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("payload", "{\"AlarmEvent\":\"HumanDetect\",\"SerialNumber\":\"" + FRONT_DOOR + "\",\"AlarmID\":\"fcm-1\"}");
        Robolectric.buildService(MyFireBaseMessagingService.class, message).create().startCommand(0, 1);

        Notification note = AlarmFlow.notifications().get(0);
        // The title is the device name followed by its serial in brackets. Tapping it opens
        // PushResultActivity with the serial in sn_val.
        assertEquals("Front door(" + FRONT_DOOR + ")", note.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent open = shadowOf(note.contentIntent).getSavedIntent();
        assertEquals(PushResultActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(FRONT_DOOR, open.getStringExtra("sn_val"));
    }

    @Test
    public void theNotifiedAlarmListReleasesItsAdapterWhenClosed() {
        // The screen is opened directly with the serial. The back button must finish it, and the
        // controller then drives pause, stop and destroy.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PushResultActivity.class).putExtra("sn_val", FRONT_DOOR);
        ActivityController<PushResultActivity> screen = Robolectric.buildActivity(PushResultActivity.class, open).setup();
        AlarmPushAdapter adapter = (AlarmPushAdapter) screen.get().adapter;
        AppFlow.tap(screen.get().findViewById(R.id.iv_push_result_back_btn));
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        // An adapter still registered would get its own id back.
        assertNotEquals(adapter.userId, FunSDK.GetId(adapter.userId, adapter));
    }
}
