package com.mobile.myeye.monitor.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.mobile.myeye.AppFlow;
import com.mobile.myeye.entity.PlayInfo;
import com.mobile.myeye.mainpage.menu.view.MainPageActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.device.PtzCommandManager;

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
        // App singletons registered with an earlier run's stand-in.
        PtzCommandManager.instance = null;
        ArrayList<PlayInfo> infos = new ArrayList<>();
        for (int ch : channels) {
            infos.add(new PlayInfo(ch, sn));
        }
        MonitorActivity.launch(main, infos);
        Intent next = shadowOf(main).getNextStartedActivity();
        controller = Robolectric.buildActivity(MonitorActivity.class, next).setup();
        AppFlow.idle(1500);
        return controller.get();
    }

    /** Builds the screen that from started last, checking its type. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        return AppFlow.open(from, type);
    }
}
