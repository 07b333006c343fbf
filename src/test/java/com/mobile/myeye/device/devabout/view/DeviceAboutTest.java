/*
 * Robolectric tests of a device's About screen: device info, time sync, reboot, and firmware
 * upgrade both online and from a local file. Each test opens the screen through
 * DeviceSettingsFlow, from the device menu's About row. Results are read as toast text and as the
 * text of the screen's views, and the software version is checked on a reopened About screen. The
 * time test sets the default zone and restores it in finally.
 */
package com.mobile.myeye.device.devabout.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.mobile.myeye.AppFlow;
import com.mobile.myeye.DeviceSettingsFlow;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.device.menu.view.DevMenuSettingActivity;
import com.taba.cctvpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.util.AppUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.io.FileOutputStream;
import java.util.TimeZone;

/** About the device: time sync, reboot and firmware upgrade online and from a file. */
@RunWith(RobolectricTestRunner.class)
public class DeviceAboutTest {

    private static DeviceAboutActivity about(String sn) {
        // Opens the menu for serial sn, then its About row.
        return DeviceSettingsFlow.row(DeviceSettingsFlow.menu(sn), R.id.lsi_dev_menu_setting_about, DeviceAboutActivity.class);
    }

    private static String updateText(DeviceAboutActivity about) {
        // The update row's text serves as the upgrade state: offered, or already newest.
        return ((TextView) about.findViewById(R.id.tv_dev_about_video_update)).getText().toString();
    }

    private static String text(DeviceAboutActivity about, int id) {
        return ((TextView) about.findViewById(id)).getText().toString();
    }

    @Test
    public void timeSyncSetsTheDeviceTime() throws Exception {
        // Saved so that finally restores it after both zone changes.
        TimeZone zone = TimeZone.getDefault();
        DevMenuSettingActivity menu = DeviceSettingsFlow.menu(DeviceSettingsFlow.FRONT_DOOR);
        DeviceAboutActivity about = DeviceSettingsFlow.row(menu, R.id.lsi_dev_menu_setting_about, DeviceAboutActivity.class);
        // The device's info and cloud state are shown.
        assertEquals("IPC_H1", text(about, R.id.tv_dev_about_hardware_version));
        assertEquals("SDK_NAT_STATUS_CONNECTED", text(about, R.id.tv_dev_about_cloud_status));
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+14:00")); // the phone's zone when it syncs
            AppFlow.tap(about.findViewById(R.id.auto_synctime));
            // The sync is confirmed in a dialog before it runs.
            assertTrue(AppFlow.clickDialogButton("OK"));
            AppFlow.idle(500);
            assertEquals("Time_Syn_Success", ShadowToast.getTextOfLatestToast());
            TimeZone.setDefault(TimeZone.getTimeZone("GMT-10:00")); // then another
            // Reopened, About shows the device's clock: the phone's time of the sync, run on.
            long shown = DeviceSettingsFlow.deviceTime(menu, "GMT+14:00");
            // The device time read with GMT+14 must be within 10 seconds of now.
            assertTrue(Math.abs(shown - System.currentTimeMillis()) < 10_000);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void rebootAsksAndCloses() {
        DeviceAboutActivity about = about(DeviceSettingsFlow.FRONT_DOOR);
        AppFlow.tap(about.findViewById(R.id.reboot_dev));
        assertTrue(AppFlow.clickDialogButton("OK"));
        AppFlow.idle(500);
        assertEquals("Rebooting_wait", ShadowToast.getTextOfLatestToast());
        assertTrue(about.isFinishing());
    }

    @Test
    public void anOnlineUpgradeRunsToTheEndWithTheNewVersion() {
        DevMenuSettingActivity menu = DeviceSettingsFlow.menu(DeviceSettingsFlow.GARAGE);
        DeviceAboutActivity about = DeviceSettingsFlow.row(menu, R.id.lsi_dev_menu_setting_about, DeviceAboutActivity.class);
        // Garage is offered an upgrade. After confirming and waiting, the row shows the newest
        // state, and a reopened screen shows the new version.
        assertEquals("Can_Upgrade", updateText(about));
        AppFlow.tap(about.findViewById(R.id.tv_dev_about_video_update));
        assertTrue(AppFlow.clickDialogButton("TR_click_now"));
        AppFlow.idle(2000);
        assertEquals("Version_newest_user", updateText(about));
        DeviceAboutActivity again = DeviceSettingsFlow.row(menu, R.id.lsi_dev_menu_setting_about, DeviceAboutActivity.class);
        assertEquals("V4.03.R11.000000.10010.0001", text(again, R.id.tv_dev_about_software_version));
    }

    @Test
    public void anUpgradeFromAnEmptyFileIsRefusedAndFromFirmwareEndsWithItsVersion() throws Exception {
        DevMenuSettingActivity menu = DeviceSettingsFlow.menu(DeviceSettingsFlow.FRONT_DOOR);
        DeviceAboutActivity about = DeviceSettingsFlow.row(menu, R.id.lsi_dev_menu_setting_about, DeviceAboutActivity.class);
        // An empty firmware.bin in the download folder is the first choice.
        File firmware = new File(MyEyeApplication.downloadPath, "firmware.bin");
        firmware.getParentFile().mkdirs();
        Files.write(firmware.toPath(), new byte[0]);
        AppFlow.tap(about.findViewById(R.id.tv_dev_about_video_update));
        AppFlow.idle(500);
        ListView files = about.findViewById(android.R.id.list);
        app.adapters.FileBrowserAdapter adapter = (app.adapters.FileBrowserAdapter) files.getAdapter();
        // The row of the written file is found by path. The last match wins, and row stays -1 if
        // there is none.
        int row = -1;
        for (int i = 0; i < files.getCount(); i++) {
            if (firmware.getPath().equals(adapter.getFilePath(i))) {
                row = i;
            }
        }
        AppFlow.tapItem(files, row);
        // Confirms the chosen file before the upgrade prompt.
        AppFlow.tap(about.findViewById(R.id.xm_ui_lib_ok));
        AppFlow.idle(500);
        assertTrue(AppFlow.clickDialogButton("TR_click_now"));
        AppFlow.idle(2000);

        // Refused, the upgrade offers a retry: now from a firmware image, its version in its header.
        Files.write(firmware.toPath(), Arrays.copyOf("V5.00.R02.000000.10010.0001".getBytes(), 64));
        // Zeroed before the retry tap, as other taps in these tests do.
        AppUtils.lastClickTime = 0;
        assertTrue(AppFlow.clickDialogButton("TR_retry"));
        AppFlow.idle(2000);
        assertEquals("Version_newest_user", updateText(about));
        DeviceAboutActivity again = DeviceSettingsFlow.row(menu, R.id.lsi_dev_menu_setting_about, DeviceAboutActivity.class);
        assertEquals("V5.00.R02.000000.10010.0001", text(again, R.id.tv_dev_about_software_version));
    }
}
