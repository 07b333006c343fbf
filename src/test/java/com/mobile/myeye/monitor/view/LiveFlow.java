package com.mobile.myeye.monitor.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.mobile.myeye.AppFlow;
import com.mobile.myeye.DeviceListFlow;
import com.mobile.myeye.entity.PlayInfo;
import com.mobile.myeye.mainpage.maindevlist.view.DeviceListFragment;
import com.mobile.myeye.mainpage.menu.view.MainPageActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.device.PtzCommandManager;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/** Test helper: the live view opened after login with the intent MonitorActivity.launch builds. */
public final class LiveFlow {

    /** The main page the last openLive logged in to, and the controller of the live view it opened. */
    public static MainPageActivity main;
    public static ActivityController<MonitorActivity> controller;

    private LiveFlow() {
    }

    /** Logs in and opens the live view of the given device's channels, as the device list does. */
    public static MonitorActivity openLive(String sn, int... channels) {
        main = AppFlow.login();
        ArrayList<PlayInfo> infos = new ArrayList<>();
        for (int ch : channels) {
            infos.add(new PlayInfo(ch, sn));
        }
        MonitorActivity.launch(main, infos);
        return openStarted();
    }

    /** Builds the live view the main page started last. */
    private static MonitorActivity openStarted() {
        // App singletons registered with an earlier run's stand-in.
        PtzCommandManager.instance = null;
        controller = Robolectric.buildActivity(MonitorActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        AppFlow.idle(1500);
        return controller.get();
    }

    /** On the main page logged in to, taps device group in the device list (unless open) and then its channel row; returns the live view it opens. */
    public static MonitorActivity openFromList(MainPageActivity loggedIn, int group, int child) {
        main = loggedIn;
        DeviceListFragment list = main.deviceListFragment;
        if (!list.expandableList.isGroupExpanded(group)) {
            DeviceListFlow.tapGroup(list, group);
        }
        DeviceListFlow.tapChannel(list, group, child);
        return openStarted();
    }

    /** The split picture (OPMultiChannelSplit) device sn holds, asked as another phone would. */
    public static JSONObject heldSplit(String sn) {
        JSONObject[] held = new JSONObject[1];
        int handle = FunSDK.RegUser((msg, ex) -> {
            held[0] = JSON.parseObject(new String(ex.pData, StandardCharsets.UTF_8)).getJSONObject("OPMultiChannelSplit");
            return 0;
        });
        FunSDK.DevCmdGeneral(handle, sn, 2142, "OPMultiChannelSplit", -1, 5000, null, 0, 0);
        AppFlow.idle(100);
        FunSDK.UnRegUser(handle);
        return held[0];
    }

    /** Builds the screen that from started last, checking its type. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        return AppFlow.open(from, type);
    }
}
