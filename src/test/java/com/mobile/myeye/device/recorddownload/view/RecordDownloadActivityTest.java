/*
 * Robolectric tests of the record download screen, opened from the front door's settings menu, in
 * its by-file and by-time pages. Both pages refuse a download until something is chosen, then
 * start the download service; runDownloads plays that service by hand, since Robolectric only
 * records started services. The by-time helper picks yesterday at a given time, checks that the
 * window shown runs from half an hour before that time to the time itself, then downloads; the two
 * tests cover a window with a record and a window without one.
 */
package com.mobile.myeye.device.recorddownload.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.mobile.myeye.AppFlow;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.device.menu.view.DevMenuSettingActivity;
import com.mobile.myeye.device.recorddownload.fragment.RecordDownloadListFragment;
import com.mobile.myeye.monitor.view.LiveFlow;
import com.mobile.myeye.monitor.view.MonitorActivity;
import com.mobile.myeye.service.DownLoadService;
import com.taba.cctvpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;

import app.util.AppUtils;

/** Record download from the settings menu: by file with the download service, and by a time window. */
@RunWith(RobolectricTestRunner.class)
public class RecordDownloadActivityTest {

    /**
     * A fresh Calendar one day before now, rolling back the month and year when needed.
     */
    private static Calendar yesterday() {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        return day;
    }

    /**
     * Goes through the live view and its menu; lastClickTime is zeroed before each tap.
     */
    private static RecordDownloadActivity open() {
        MonitorActivity live = LiveFlow.openLive("a1b2c3d4e5f60001", 0);
        AppUtils.lastClickTime = 0;
        AppFlow.tap(live.findViewById(R.id.btn_menu));
        DevMenuSettingActivity menu = AppFlow.open(live, DevMenuSettingActivity.class);
        AppUtils.lastClickTime = 0;
        AppFlow.tap(menu.findViewById(R.id.lsi_dev_menu_setting_download));
        return AppFlow.open(menu, RecordDownloadActivity.class);
    }

    /** Runs the download service for every start the screen asked of it. */
    private static void runDownloads(RecordDownloadActivity screen) {
        Intent start;
        // Drains every service start the screen asked for, one intent at a time, until none is
        // left.
        while ((start = shadowOf(screen).getNextStartedService()) != null) {
            // Only DownLoadService starts are run; any other start is taken off the queue and
            // dropped.
            if (DownLoadService.class.getName().equals(start.getComponent().getClassName())) {
                // Builds and creates the service, then calls onStartCommand directly with the
                // recorded intent and start id 1.
                Robolectric.buildService(DownLoadService.class, start).create().get().onStartCommand(start, 0, 1);
                AppFlow.idle(1000);
            }
        }
    }

    @Test
    public void byFileTheSelectedRecordsOfTheDayAreDownloaded() {
        RecordDownloadActivity screen = open();
        RecordDownloadListFragment list = screen.rdlFragment;
        Calendar day = yesterday();
        AppFlow.tap(list.getView().findViewById(R.id.ib_check_date));
        list.datePickerDialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        AppFlow.tap(list.datePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE));
        AppFlow.idle(1000);
        // Yesterday's search for this device lists four records.
        assertEquals(4, list.fileList.size());

        AppFlow.tap(list.getView().findViewById(R.id.record_download));
        // Download with nothing selected is refused with this toast.
        assertEquals("seleceted_time_for_download", ShadowToast.getTextOfLatestToast());

        // Selecting all lets the download start.
        AppFlow.tap(list.getView().findViewById(R.id.record_all));
        AppFlow.tap(list.getView().findViewById(R.id.record_download));
        assertEquals("Start_Download", ShadowToast.getTextOfLatestToast());
        runDownloads(screen);
        assertEquals(3, new File(MyEyeApplication.defaultVideoSavePath).list().length);
    }

    /** Picks yesterday at hour:minute in the by-time page and downloads the half hour before it. */
    private static RecordDownloadActivity downloadHalfHourBefore(int hour, int minute) {
        RecordDownloadActivity screen = open();
        // Switches to the by-time page.
        AppFlow.tap(screen.findViewById(R.id.ip_btn));
        AppFlow.idle(500);
        AppFlow.tap(screen.rddFragment.getView().findViewById(R.id.tv_download));
        // Without a picked time the download is refused the same way.
        assertEquals("seleceted_time_for_download", ShadowToast.getTextOfLatestToast());
        Calendar time = yesterday();
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        // Given before the time dialog opens, so the dialog starts at the wanted time.
        screen.rddFragment.dialog.setInitialDate(time.getTime());
        AppFlow.tap(screen.rddFragment.getView().findViewById(R.id.tv_time));
        AppFlow.idle(500);
        AppFlow.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        AppFlow.idle(500);
        // The day prefix is "MM-dd " from the picked time; the minutes are then moved 30 back, so
        // 12:40 gives "MM-dd 12:10 ~ MM-dd 12:40".
        String day = String.format("%02d-%02d ", time.get(Calendar.MONTH) + 1, time.get(Calendar.DAY_OF_MONTH));
        time.add(Calendar.MINUTE, -30);
        assertEquals(day + String.format("%02d:%02d ~ ", time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE)) + day + String.format("%02d:%02d", hour, minute),
                screen.rddFragment.timeText.getText().toString());
        AppFlow.tap(screen.rddFragment.getView().findViewById(R.id.tv_download));
        runDownloads(screen);
        return screen;
    }

    @Test
    public void byTimeTheRecordInTheWindowBeforeThePickedTimeIsDownloaded() {
        // The window 12:10 to 12:40 holds one record: full progress, the "Done" toast and one
        // saved file.
        RecordDownloadActivity screen = downloadHalfHourBefore(12, 40);
        assertEquals(100, screen.rddFragment.progressBar.getProgress());
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
        assertEquals(1, new File(MyEyeApplication.defaultVideoSavePath).list().length);
    }

    @Test
    public void byTimeAWindowWithoutRecordsIsRefused() {
        // The window 14:30 to 15:00 holds none: progress stays 0, the result layout stays hidden
        // and no file is saved.
        RecordDownloadActivity screen = downloadHalfHourBefore(15, 0);
        assertEquals(0, screen.rddFragment.progressBar.getProgress());
        assertEquals(View.GONE, screen.rddFragment.resultLayout.getVisibility());
        assertEquals(0, new File(MyEyeApplication.defaultVideoSavePath).list().length);
    }
}
