package com.mobile.myeye.mainpage.maindevlist.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.mobile.myeye.AppFlow;
import com.mobile.myeye.DeviceFlow9;
import com.mobile.myeye.activity.ScanQRCodeActivity;
import com.mobile.myeye.device.adddevice.view.AddDeviceActivity;
import com.mobile.myeye.mainpage.menu.view.MainPageActivity;
import com.mobile.myeye.monitor.view.MonitorActivity;
import com.taba.cctvpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The main page and its device list: tabs, channels, edit, delete, share and scan. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {

    private static DeviceListFragment menu(MainPageActivity main, int group, String item) {
        DeviceListFragment list = main.deviceListFragment;
        list.deviceAdapter.showDeviceMenu(list.deviceList.get(group), group);
        AppFlow.idle(100);
        assertTrue(AppFlow.clickDialogButton(item));
        AppFlow.idle(500);
        return list;
    }

    @Test
    public void tabsSwitchAndBackTwiceExits() {
        MainPageActivity main = AppFlow.login();
        main.findViewById(R.id.bc_main_activity_alarm).performClick();
        AppFlow.idle(300);
        assertTrue(main.alarmInfoFragment.isVisible());
        assertFalse(main.deviceListFragment.isVisible());
        main.findViewById(R.id.bc_main_activity_device).performClick();
        AppFlow.idle(300);
        assertTrue(main.deviceListFragment.isVisible());

        main.onBackPressed();
        assertEquals("Press_again_exit", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aDeviceShowsItsChannelsAndAChannelOpensLiveView() {
        MainPageActivity main = AppFlow.login();
        DeviceListFragment list = main.deviceListFragment;
        int garage = list.deviceList.get(0).getDeviceName().equals("Garage") ? 0 : 1;
        list.onGroupClick(list.expandableList, null, garage, 0);
        AppFlow.idle(1000);
        assertEquals(4, list.deviceAdapter.getChildrenCount(garage));

        list.onChildClick(list.expandableList, null, garage, 2, 0);
        Intent live = DeviceFlow9.started(main, MonitorActivity.class);
        assertNotNull(live.getExtras());
    }

    @Test
    public void editRenamesADeviceButNotToAnEmptyName() {
        MainPageActivity main = AppFlow.login();
        DeviceListFragment list = menu(main, 0, "Edit");
        assertEquals(View.VISIBLE, list.deviceEditLayout.getVisibility());
        EditText name = list.getView().findViewById(R.id.et_name);
        name.setText(" ");
        list.getView().findViewById(R.id.btn_confirm).performClick();
        assertEquals("Please_enter_name", String.valueOf(name.getError()));

        name.setText("Porch");
        list.getView().findViewById(R.id.btn_confirm).performClick();
        AppFlow.idle(1000);
        assertEquals(View.GONE, list.deviceEditLayout.getVisibility());
        assertEquals("Porch", list.deviceList.get(0).getDeviceName());
    }

    @Test
    public void deleteRemovesTheDevice() {
        MainPageActivity main = AppFlow.login();
        DeviceListFragment list = menu(main, 0, "Delete");
        assertTrue(AppFlow.clickDialogButton("Yes"));
        AppFlow.idle(1000);
        assertEquals(1, list.deviceList.size());
        assertEquals(1, list.deviceAdapter.getGroupCount());
    }

    @Test
    public void shareSendsTheDevicesQrPicture() throws Exception {
        DeviceFlow9.freshFileProvider();
        MainPageActivity main = AppFlow.login();
        menu(main, 0, "Share_Device");
        Intent chooser = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", picture.getScheme());
        assertEquals("com.taba.cctvpro.fileprovider", picture.getAuthority());
    }

    @Test
    public void aScannedSerialOpensAddDeviceWithIt() {
        MainPageActivity main = AppFlow.login();
        DeviceFlow9.grantCamera();
        app.util.AppUtils.lastClickTime = 0;
        main.deviceListFragment.getView().findViewById(R.id.iv_dev_list_scan).performClick();
        DeviceFlow9.started(main, ScanQRCodeActivity.class);

        main.deviceListFragment.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("core_result", DeviceFlow9.NEW_CAMERA));
        Intent add = DeviceFlow9.started(main, AddDeviceActivity.class);
        assertEquals(DeviceFlow9.NEW_CAMERA.toLowerCase(), add.getStringExtra("devSn"));
    }
}
