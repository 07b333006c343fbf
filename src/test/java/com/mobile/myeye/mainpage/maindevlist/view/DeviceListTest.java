/*
 * Robolectric tests of the device list fragment, each beginning with DeviceListFlow.deviceList,
 * which shows Front door and Garage. Tests drive the fragment's own views and listeners, then
 * check names(list) or the intents that were started. Tests that change stored data (order, name,
 * deletion, scan) log in again with AccountFlow.loginAs and read the new fragment to prove the
 * change was kept. The scan helper places text directly in the scanner's result.
 * DeviceListFlow.share yields a code whose decoded JSON carries the device id and login.
 */
package com.mobile.myeye.mainpage.maindevlist.view;

import static com.mobile.myeye.DeviceListFlow.channels;
import static com.mobile.myeye.DeviceListFlow.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.lib.FunSDK;
import com.mobile.myeye.AccountFlow;
import com.mobile.myeye.AppFlow;
import com.mobile.myeye.DeviceListFlow;
import com.mobile.myeye.activity.ScanQRCodeActivity;
import com.mobile.myeye.device.adddevice.view.AddDeviceActivity;
import com.mobile.myeye.device.adddevice.view.AddDeviceFragment;
import com.mobile.myeye.monitor.view.MonitorActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The device list: its groups and channels, refresh, search, sort, edit, delete, share and scan. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {

    @Test
    public void aDeviceOpensWithItsChannelsAndAChannelOpensLiveView() {
        DeviceListFragment list = DeviceListFlow.deviceList();
        assertEquals(Arrays.asList("Front door", "Garage"), names(list));
        DeviceListFlow.tapGroup(list, 1);
        assertEquals(Arrays.asList("CAM1", "CAM2", "CAM3", "CAM4"), channels(list, 1));
        // Group 1 is Garage and child 2 is CAM3; tapping a channel starts the live view as a new
        // activity.
        DeviceListFlow.tapChannel(list, 1, 2);
        Intent live = shadowOf(list.getActivity()).getNextStartedActivity();
        assertEquals(MonitorActivity.class.getName(), live.getComponent().getClassName());
    }

    @Test
    public void pullToRefreshAsksTheDevicesState() {
        DeviceListFragment list = DeviceListFlow.deviceList();
        list.deviceList.get(1).isOnline = false; // a state seen earlier, before the device came back
        // startRefresh runs the refresh as a pull would. After a second of idle time, the refresh
        // must have ended and Garage's state must have been asked again, replacing the stale false
        // with online.
        list.expandableList.startRefresh();
        AppFlow.idle(1000);
        assertFalse(list.expandableList.isRefreshing());
        assertTrue(DeviceListFlow.shownOnline(list, 1));
    }

    @Test
    public void searchShowsTheMatchingDevices() {
        DeviceListFragment list = DeviceListFlow.deviceList();
        AppFlow.tap(list.searchIcon);
        // Setting the text filters at once, with no submit; "Gar" matches Garage alone.
        list.searchInput.setText("Gar");
        assertEquals(Arrays.asList("Garage"), names(list));
        // Leaving search restores the full list in its former order.
        AppFlow.tap(list.searchBackIcon);
        assertEquals(Arrays.asList("Front door", "Garage"), names(list));
    }

    @Test
    public void anOrderOfTheUsersOwnIsKeptForTheNextLogin() {
        DeviceListFragment list = DeviceListFlow.deviceList();
        // The title opens the sort options. sortByUserView picks a manual order, onMove(1, 0)
        // moves row 1 above row 0, and the confirm view applies it.
        AppFlow.tap(list.titleName);
        AppFlow.tap(list.sortByUserView);
        list.dragListener.onMove(1, 0); // the drag of Garage to the top
        AppFlow.tap(list.sortConfirmView);
        assertEquals(Arrays.asList("Garage", "Front door"), names(list));

        // A new login reads the order back from storage, so the same order here proves it
        // persisted.
        DeviceListFragment again = AccountFlow.loginAs("demo", "demo1234").deviceListFragment;
        assertEquals(Arrays.asList("Garage", "Front door"), names(again));
    }

    @Test
    public void anEditedNameIsSavedAndShownAgain() {
        DeviceListFragment list = DeviceListFlow.deviceList();
        DeviceListFlow.menu(list, 0, "Edit");
        // The edit box is filled with the current name of row 0.
        assertEquals("Front door", list.nameInput.getText().toString());
        list.nameInput.setText("Porch");
        AppFlow.tap(list.confirmButton);
        AppFlow.idle(1000);
        assertEquals(Arrays.asList("Porch", "Garage"), names(list));

        DeviceListFragment again = AccountFlow.loginAs("demo", "demo1234").deviceListFragment;
        assertTrue(names(again).contains("Porch"));
    }

    @Test
    public void anEmptyNameIsNotSaved() {
        DeviceListFragment list = DeviceListFlow.deviceList();
        DeviceListFlow.menu(list, 0, "Edit");
        // A single space is refused like an empty name: the input shows an error, the edit layout
        // stays open and both names stay as they were.
        list.nameInput.setText(" ");
        AppFlow.tap(list.confirmButton);
        AppFlow.idle(500);
        assertEquals("Please_enter_name", String.valueOf(list.nameInput.getError()));
        assertEquals(View.VISIBLE, list.deviceEditLayout.getVisibility());
        assertEquals(Arrays.asList("Front door", "Garage"), names(list));
    }

    @Test
    public void aDeletedDeviceIsGoneAfterTheNextLogin() {
        DeviceListFragment list = DeviceListFlow.deviceList();
        DeviceListFlow.menu(list, 0, "Delete");
        // Deletion waits on a confirmation dialog; the assert requires its Yes button to have been
        // clicked.
        assertTrue(AppFlow.clickDialogButton("Yes"));
        AppFlow.idle(1000);
        assertEquals(Arrays.asList("Garage"), names(list));

        DeviceListFragment again = AccountFlow.loginAs("demo", "demo1234").deviceListFragment;
        assertEquals(Arrays.asList("Garage"), names(again));
    }

    /** Taps the scan button and hands back what the scanner read. */
    private static void scan(DeviceListFragment list, String text) {
        // Granted first, so the scan button's permission check passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        // Resets AppUtils.lastClickTime so that the scan tap is not measured against an earlier
        // click's time.
        app.util.AppUtils.lastClickTime = 0;
        AppFlow.tap(list.scanButton);
        ScanQRCodeActivity scan = DeviceListFlow.openForResult(list.getActivity(), ScanQRCodeActivity.class);
        // The scanner's result is set by hand under the core_result extra and handed back to the
        // list activity, as a real scan would deliver it.
        scan.setResult(Activity.RESULT_OK, new Intent().putExtra("core_result", text));
        DeviceListFlow.returnResult(list.getActivity(), scan);
    }

    @Test
    public void sharingOffersTheDevicesQrPictureToOtherApps() throws Exception {
        DeviceListFragment list = DeviceListFlow.deviceList();
        String text = DeviceListFlow.share(list, 1);
        String link = "https://d.devshare.example/share?shareInfo=";
        // The share text is a fixed link prefix followed by an encoded code; the message argument
        // shows the whole text if the prefix check fails.
        assertTrue(text, text.startsWith(link));
        // FunSDK.DecGeneralDevInfo turns the part after the prefix back into JSON carrying the
        // device id, login name, password and owner account.
        JSONObject code = new JSONObject(FunSDK.DecGeneralDevInfo(text.substring(link.length())));
        assertEquals("a1b2c3d4e5f60002", code.getString("devId"));
        assertEquals("admin", code.getString("loginName"));
        assertEquals("garage1", code.getString("pwd"));
        assertEquals("demo", code.getString("userId"));
    }

    @Test
    public void aListedDevicesShareCodeScannedBackIsKnownAsListed() throws Exception {
        DeviceListFragment list = DeviceListFlow.deviceList();
        // Scanning Garage's own share code back reports the device as already present instead of
        // adding it.
        scan(list, DeviceListFlow.share(list, 1));
        assertTrue(AccountFlow.dialogShows("Device:a1b2c3d4e5f60002 TR_Device_Exist"));
        // The listed Garage takes the code's login, which is its own.
        assertEquals("garage1", FunSDK.DevGetLocalPwd("a1b2c3d4e5f60002"));
        DeviceListFragment again = AccountFlow.loginAs("demo", "demo1234").deviceListFragment;
        // Still two devices after a new login, so nothing was added.
        assertEquals(2, names(again).size());
    }

    @Test
    public void aScannedSerialNumberOrShareCodeAddsTheDevice() throws Exception {
        DeviceListFragment list = DeviceListFlow.deviceList();
        // A bare serial number opens the add-device form with the number filled in, rather than
        // adding the device directly.
        scan(list, "a1b2c3d4e5f60003");

        AddDeviceActivity add = DeviceListFlow.openForResult(list.getActivity(), AddDeviceActivity.class);
        AddDeviceFragment form = (AddDeviceFragment) add.fragments.get(0);
        assertEquals("a1b2c3d4e5f60003", form.snEdit.getText().toString());
        AppFlow.tap(form.confirmButton);
        AppFlow.idle(1000);
        // Returning the form's result to the list brings it to three devices, with the new one at
        // index 2 and shown online.
        DeviceListFlow.returnResult(list.getActivity(), add);
        assertEquals(3, names(list).size());
        assertTrue(DeviceListFlow.shownOnline(list, 2));

        // Its share code, scanned once it is deleted, adds it back at once.
        String shared = DeviceListFlow.share(list, 2);
        DeviceListFlow.menu(list, 2, "Delete");
        assertTrue(AppFlow.clickDialogButton("Yes"));
        AppFlow.idle(1000);
        assertEquals(2, names(list).size());
        // No add form is opened this time: scanning the code alone brings the count back to three,
        // with the device online.
        scan(list, shared);
        assertEquals(3, names(list).size());
        assertTrue(DeviceListFlow.shownOnline(list, 2));
    }
}
