package com.mobile.myeye.mainpage.mainalarm.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lib.MsgContent;
import com.mobile.myeye.AppFlow;
import com.mobile.myeye.DeviceFlow9;
import com.mobile.myeye.activity.PushResultPictureActivity;
import com.mobile.myeye.device.devremoteplay.view.DevRemotePlayActivity;
import com.mobile.myeye.mainpage.menu.view.MainPageActivity;
import com.mobile.myeye.push.entity.AlarmPushLinkInfo;
import com.mobile.myeye.service.MyFireBaseMessagingService;
import com.mobile.myeye.service.PushService;
import com.taba.cctvpro.R;
import com.ui.controls.ButtonTouch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import push.PushManager;

/** The alarm tab: a device's push switch, its alarm list with pictures and recordings, and alarm notifications. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    /** Taps the info (or set) button of the alarm tab's first device row (the front door). */
    private static void tapRow(MainPageActivity main, int button) {
        main.findViewById(R.id.bc_main_activity_alarm).performClick();
        AppFlow.idle(500);
        RecyclerView rows = main.alarmInfoFragment.getView().findViewById(R.id.rv_dev_list_alarm_info);
        ButtonTouch tap = rows.getChildAt(0).findViewById(button);
        tap.onClickListener.onValueClick(tap, 0);
    }

    private static AlarmPushSettingActivity pushSwitch(MainPageActivity main) {
        DeviceFlow9.grantNotifications();
        tapRow(main, R.id.btn_item_dev_list_alarm_info_set);
        return AppFlow.open(main, AlarmPushSettingActivity.class);
    }

    private static boolean isOn(AlarmPushSettingActivity screen) {
        return screen.getIntValue(R.id.iv_alarm_push) == 1;
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void thePushSwitchIsKeptForTheDevice() {
        MainPageActivity main = AppFlow.login();
        AlarmPushSettingActivity screen = pushSwitch(main);
        assertFalse(isOn(screen));
        screen.findViewById(R.id.iv_alarm_push).performClick();
        AppFlow.idle(500);
        screen.finish();
        assertTrue(isOn(pushSwitch(main)));
    }

    @Test
    public void theAlarmListShowsRowsThatOpenThePictureAndTheRecording() throws Exception {
        MainPageActivity main = AppFlow.login();
        tapRow(main, R.id.btn_item_dev_list_alarm_info_info);
        AlarmPushInfoActivity list = AppFlow.open(main, AlarmPushInfoActivity.class);
        RecyclerView rows = list.findViewById(R.id.rv_alarm_push_info);
        assertTrue(rows.getHeight() > 0);
        assertTrue(rows.getChildCount() > 0);
        assertEquals(View.GONE, list.findViewById(R.id.iv_no_pic_video_tip).getVisibility());

        View row = rows.getChildAt(0);
        row.performClick();
        DeviceFlow9.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        Intent picture = DeviceFlow9.started(list, PushResultPictureActivity.class);
        assertEquals(DeviceFlow9.FRONT_DOOR, picture.getStringExtra("current_sn"));
        Robolectric.buildActivity(PushResultPictureActivity.class, picture).setup();

        row.findViewById(R.id.btn_item_alarm_push_info_look_record).performClick();
        Intent playback = DeviceFlow9.started(list, DevRemotePlayActivity.class);
        assertEquals(list.presenter.getAlarms().get(0).getStartTime(), playback.getStringExtra("startTime"));
    }

    @Test
    public void anAlarmFromTheSdkBecomesANotificationOpeningTheAlarmList() throws Exception {
        MainPageActivity main = AppFlow.login();
        pushSwitch(main).findViewById(R.id.iv_alarm_push).performClick();
        AppFlow.idle(500);
        PushService service = Robolectric.buildService(PushService.class).create().get();
        DeviceFlow9.waitFor(() -> linkOf(DeviceFlow9.FRONT_DOOR) != null);
        assertTrue(linkOf(DeviceFlow9.FRONT_DOOR).getIsLink());

        // The push server reports an alarm of the front door (6008: str the serial, pData the alarm).
        Message msg = Message.obtain();
        msg.what = 6008;
        MsgContent ex = new MsgContent();
        ex.str = DeviceFlow9.FRONT_DOOR;
        ex.pData = "{\"ID\":\"202401010802100\",\"AlarmInfo\":{\"Channel\":0,\"Event\":\"VideoMotion\",\"StartTime\":\"2024-01-01 08:02:10\"}}".getBytes();
        service.OnFunSDKResult(msg, ex);
        List<Notification> shown = shadowOf(notifications()).getAllNotifications();
        assertEquals(1, shown.size());
        Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(AlarmPushInfoActivity.class.getName(), open.getComponent().getClassName());
        AlarmPushInfoActivity list = Robolectric.buildActivity(AlarmPushInfoActivity.class, open).setup().get();
        AppFlow.idle(1000);
        assertTrue(((RecyclerView) list.findViewById(R.id.rv_alarm_push_info)).getChildCount() > 0);

        // Push turned off for the device: the service unlinks it.
        service.onStartCommand(new Intent().putExtra("pushFlag", false).putExtra("sn", DeviceFlow9.FRONT_DOOR), 0, 1);
        AppFlow.idle(500);
        assertFalse(linkOf(DeviceFlow9.FRONT_DOOR).getIsLink());
    }

    private static AlarmPushLinkInfo linkOf(String sn) {
        return PushManager.queryLinkInfo(RuntimeEnvironment.getApplication(), sn);
    }

    @Test
    public void aFirebaseMessageBecomesANotification() {
        AppFlow.login();
        Bundle data = new Bundle();
        data.putString("payload", "{\"AlarmID\":\"202401011801300\",\"SerialNumber\":\"" + DeviceFlow9.FRONT_DOOR + "\",\"AlarmEvent\":\"HumanDetect\"}");
        MyFireBaseMessagingService service = Robolectric.buildService(MyFireBaseMessagingService.class).create().get();
        service.onMessageReceived(new com.google.firebase.messaging.RemoteMessage(data));
        List<Notification> shown = shadowOf(notifications()).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Front door(" + DeviceFlow9.FRONT_DOOR + ")", String.valueOf(shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertNotNull(shown.get(0).contentIntent);
    }
}
