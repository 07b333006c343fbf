package com.mobile.myeye;

import android.app.Activity;

import com.mobile.myeye.device.menu.view.DevMenuSettingActivity;
import com.mobile.myeye.entity.PlayInfo;
import com.mobile.myeye.mainpage.menu.view.MainPageActivity;
import com.mobile.myeye.monitor.view.MonitorActivity;
import com.taba.cctvpro.R;

import java.util.ArrayList;
import java.util.List;

/** Test helper for the device settings: the way a user reaches them from the live view. */
public final class DeviceSettingsFlow {
    public static final String FRONT_DOOR = "a1b2c3d4e5f60001";
    public static final String GARAGE = "a1b2c3d4e5f60002";

    private DeviceSettingsFlow() {
    }

    /** Logs in, opens the live view of device sn (channel 0) and its menu: the settings menu. */
    public static DevMenuSettingActivity menu(String sn) {
        return menu(AppFlow.login(), sn, 0);
    }

    /** From the main page, opens the live view of channel ch of device sn and its settings menu. */
    public static DevMenuSettingActivity menu(MainPageActivity main, String sn, int ch) {
        app.util.AppUtils.lastClickTime = 0;
        List<PlayInfo> list = new ArrayList<>();
        list.add(new PlayInfo(ch, sn));
        MonitorActivity.launch(main, list);
        return menu(AppFlow.open(main, MonitorActivity.class));
    }

    /** Taps the live view's menu button: the settings menu of the device it plays. */
    public static DevMenuSettingActivity menu(MonitorActivity live) {
        app.util.AppUtils.lastClickTime = 0;
        AppFlow.tap(live.findViewById(R.id.btn_menu));
        return AppFlow.open(live, DevMenuSettingActivity.class);
    }

    /** Opens About from the menu: the device's time it shows, read as a time in zone (a GMT+h:mm id). */
    public static long deviceTime(DevMenuSettingActivity menu, String zone) throws java.text.ParseException {
        Activity about = row(menu, R.id.lsi_dev_menu_setting_about, com.mobile.myeye.device.devabout.view.DeviceAboutActivity.class);
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US);
        format.setTimeZone(java.util.TimeZone.getTimeZone(zone));
        return format.parse(((android.widget.TextView) about.findViewById(R.id.auto_synctime)).getText().toString()).getTime();
    }

    /** Clicks the row rowId of from and returns the screen it opens. */
    public static <T extends Activity> T row(Activity from, int rowId, Class<T> type) {
        app.util.AppUtils.lastClickTime = 0; // rows ignore a click within a second (wall clock) of the last one
        AppFlow.tap(from.findViewById(rowId));
        return AppFlow.open(from, type);
    }
}
