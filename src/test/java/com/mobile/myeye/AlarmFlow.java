package com.mobile.myeye;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mobile.myeye.mainpage.mainalarm.view.AlarmPushInfoActivity;
import com.mobile.myeye.mainpage.mainalarm.view.AlarmPushSettingActivity;
import com.mobile.myeye.mainpage.menu.view.MainPageActivity;
import com.taba.cctvpro.R;
import com.ui.controls.ButtonTouch;

import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Test helper of the alarm tab: its per-device buttons, the screens they open, the notifications. */
public final class AlarmFlow {

    private AlarmFlow() {
    }

    /** A finger's tap (down, up) on view, as the tab's ButtonTouch buttons take it. */
    public static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        AppFlow.shown(view).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Shows the main page's alarm tab and taps button (set or info) of the device in row. */
    private static void tapDeviceButton(MainPageActivity main, int row, int button) {
        AppFlow.tap(main.findViewById(R.id.bc_main_activity_alarm));
        AppFlow.idle(500);
        RecyclerView list = main.alarmInfoFragment.recyclerView;
        tap(((ButtonTouch) list.getChildAt(row).findViewById(button)).container);
    }

    /** The alarm tab's Set of the device in row: its push settings. */
    public static AlarmPushSettingActivity pushSettings(MainPageActivity main, int row) {
        tapDeviceButton(main, row, R.id.btn_item_dev_list_alarm_info_set);
        return AppFlow.open(main, AlarmPushSettingActivity.class);
    }

    /** The alarm tab's Info of the device in row: its alarm list. */
    public static AlarmPushInfoActivity alarmList(MainPageActivity main, int row) {
        tapDeviceButton(main, row, R.id.btn_item_dev_list_alarm_info_info);
        return AppFlow.open(main, AlarmPushInfoActivity.class);
    }

    public static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }
}
