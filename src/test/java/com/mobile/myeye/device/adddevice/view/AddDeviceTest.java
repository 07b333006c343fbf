/*
 * Robolectric tests that drive adding a device from the device list and check the list afterwards.
 * Each test opens the add screen with addScreen, which also stores the list fragment in the list
 * field. It then fills the form and confirms with submit, or walks the quick config, LAN search or
 * scan screens. Screens opened for a result hand that result back in reverse order, innermost
 * first, and the list's names and online state are checked only after that.
 */
package com.mobile.myeye.device.adddevice.view;

import static com.mobile.myeye.DeviceListFlow.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lib.FunSDK;
import com.mobile.myeye.AccountFlow;
import com.mobile.myeye.AppFlow;
import com.mobile.myeye.DeviceListFlow;
import com.mobile.myeye.DeviceSettingsFlow;
import com.mobile.myeye.activity.AddDeviceBySearchActivity;
import com.mobile.myeye.activity.QuickConfigResultActivity;
import com.mobile.myeye.activity.ScanQRCodeActivity;
import com.mobile.myeye.activity.SearchDeviceResultActivity;
import com.mobile.myeye.mainpage.maindevlist.view.DeviceListFragment;
import com.mobile.myeye.mainpage.menu.view.MainPageActivity;
import com.taba.cctvpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.TimeZone;

/** Adding a device from the device list: by serial, IP or domain, by Wi-Fi quick config, by LAN search, by scan. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {

    /**
     * Set by addScreen, or directly in the share-code test, and read once the add screen's result
     * is back; JUnit builds a new test instance per test, so it only ever holds that test's list.
     */
    private DeviceListFragment list;

    /** The device list's add screen, its serial-number page. */
    private AddDeviceActivity addScreen() {
        list = DeviceListFlow.deviceList();
        // The tap starts the add screen for a result, and openForResult then picks up that started
        // activity, so the tap has to come first.
        AppFlow.tap(list.addIcon);
        return DeviceListFlow.openForResult(list.getActivity(), AddDeviceActivity.class);
    }

    private static AddDeviceFragment form(AddDeviceActivity add) {
        // The serial-number form is the first fragment, and this cast relies on that.
        return (AddDeviceFragment) add.fragments.get(0);
    }

    private static void submit(AddDeviceFragment form, String name, String serialOrAddress) {
        // Sets the name and the serial or address, then confirms. The idle after the tap gives the
        // add's follow-up work time to post its toast or finish the screen before the caller
        // asserts.
        form.nameEdit.setText(name);
        form.snEdit.setText(serialOrAddress);
        AppFlow.tap(form.confirmButton);
        AppFlow.idle(1000);
    }

    @Test
    public void aDeviceAddedBySerialNumberShowsOnline() {
        AddDeviceActivity add = addScreen();
        // Serial 0003 is not yet listed, so it is appended as the third entry and shown online at
        // index 2.
        submit(form(add), "Porch", "a1b2c3d4e5f60003");
        assertEquals("Add_dev_s", ShadowToast.getTextOfLatestToast());
        // The list is read only after the add screen's result has reached the list's activity.
        DeviceListFlow.returnResult(list.getActivity(), add);
        assertEquals(Arrays.asList("Front door", "Garage", "Porch"), names(list));
        assertTrue(DeviceListFlow.shownOnline(list, 2));
    }

    @Test
    public void aDeviceAlreadyInTheListIsNotAddedAgain() {
        AddDeviceActivity add = addScreen();
        // Serial 0001 belongs to a device already listed, so the screen stays open.
        submit(form(add), "Front door again", "a1b2c3d4e5f60001");
        assertFalse(add.isFinishing());
        // A fresh login reads the list from a new session rather than from this fragment, and it
        // still has only the two original devices.
        DeviceListFragment again = AccountFlow.loginAs("demo", "demo1234").deviceListFragment;
        assertEquals(Arrays.asList("Front door", "Garage"), names(again));
    }

    @Test
    public void aDeviceAddedByIpAddressAndPortIsListed() {
        AddDeviceActivity add = addScreen();
        AddDeviceFragment form = form(add);
        // ddnsCheck turns the form to an address entry with a port, as the IP, domain and
        // port-range tests use it.
        AppFlow.tap(form.ddnsCheck);
        form.portEdit.setText("34567");
        submit(form, "Shed", "192.168.1.22");
        DeviceListFlow.returnResult(list.getActivity(), add);
        // Online devices come first, by serial number or address.
        assertEquals(Arrays.asList("Shed", "Front door", "Garage"), names(list));
        assertTrue(DeviceListFlow.shownOnline(list, 0));
    }

    @Test
    public void aDeviceAddedByDomainIsListed() {
        AddDeviceActivity add = addScreen();
        AddDeviceFragment form = form(add);
        AppFlow.tap(form.ddnsCheck);
        // Unlike the IP case, the domain device is appended last, after the two existing ones.
        submit(form, "Cabin", "cabin.example.com");
        DeviceListFlow.returnResult(list.getActivity(), add);
        assertEquals(Arrays.asList("Front door", "Garage", "Cabin"), names(list));
    }

    @Test
    public void anEmptyNameIsRefused() {
        AddDeviceActivity add = addScreen();
        // A name of a single space counts as empty.
        submit(form(add), " ", "a1b2c3d4e5f60003");
        assertEquals("Info_Error1", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }

    @Test
    public void aBadSerialNumberIsRefused() {
        AddDeviceActivity add = addScreen();
        submit(form(add), "Porch", "not-a-serial");
        assertEquals("Info_Invalid", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }

    @Test
    public void aPortOutOfRangeIsRefused() {
        AddDeviceActivity add = addScreen();
        AddDeviceFragment form = form(add);
        AppFlow.tap(form.ddnsCheck);
        // 70000 is above 65535, the largest TCP port, so the error lands on portEdit and the
        // screen stays open.
        form.portEdit.setText("70000");
        submit(form, "Shed", "192.168.1.22");
        assertEquals("Info_Error4", String.valueOf(form.portEdit.getError()));
        assertFalse(add.isFinishing());
    }

    @Test
    public void aReservedUserNameIsRefused() {
        AddDeviceActivity add = addScreen();
        AddDeviceFragment form = form(add);
        // advanceCheck exposes the user name field used below.
        AppFlow.tap(form.advanceCheck);
        form.userEdit.setText("Guest");
        submit(form, "Porch", "a1b2c3d4e5f60003");
        assertEquals("UserName_illegal", String.valueOf(form.userEdit.getError()));
        assertFalse(add.isFinishing());
    }

    @Test
    public void wifiQuickConfigFindsTheNewCameraAndAddsIt() throws Exception {
        // The default zone is saved here and restored in finally, so later tests do not run in
        // GMT+14.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+14:00")); // the phone's zone while it configures
        try {
            quickConfigAddsTheNewCamera();
        } finally {
            TimeZone.setDefault(zone);
        }
        // The camera keeps the phone's time of then, run on, whatever zone the phone is in now.
        long shown = DeviceSettingsFlow.deviceTime(DeviceSettingsFlow.menu((MainPageActivity) list.getActivity(), "a1b2c3d4e5f60003", 0), "GMT+14:00");
        assertTrue(Math.abs(shown - System.currentTimeMillis()) < 10_000);
    }

    private void quickConfigAddsTheNewCamera() {
        // homeWifi sets up the network whose name the ssid assertion below expects to be "Home".
        DeviceListFlow.homeWifi();
        AddDeviceActivity add = addScreen();
        AppFlow.tap(add.findViewById(R.id.ctv_wifi_config));
        AppFlow.idle(500);
        // The system tells the app Wi-Fi is on (its receiver listens once location is allowed).
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        AppFlow.idle(500);
        QuickConfigFragment wifi = add.quickConfigFragment;
        assertEquals("Home", wifi.ssidTextView.getText().toString());
        wifi.passwordEditText.setText("homepass1");
        AppFlow.tap(wifi.submitButton);

        QuickConfigResultActivity result = DeviceListFlow.openForResult(add, QuickConfigResultActivity.class);
        ViewGroup found = result.findViewById(R.id.content);
        View camera = found.getChildAt(found.getChildCount() - 1); // the icon of the device that joined
        // Zeroed before this tap, as scan also does, so the tap is not measured against an earlier
        // click's time.
        app.util.AppUtils.lastClickTime = 0;
        AppFlow.tap(camera);
        AddDeviceBySearchActivity confirm = DeviceListFlow.openForResult(result, AddDeviceBySearchActivity.class);
        ((EditText) confirm.findViewById(R.id.et_device_password)).setText("Camera2024");
        AppFlow.tap(confirm.findViewById(R.id.submit_btn));
        AppFlow.idle(2000);

        // Results go back innermost first: confirm to result, then result to add, then add to the
        // list.
        DeviceListFlow.returnResult(result, confirm);
        DeviceListFlow.returnResult(add, result);
        DeviceListFlow.returnResult(list.getActivity(), add);
        // With no name entered, the device that joined by quick config is listed under its serial.
        assertEquals(Arrays.asList("Front door", "Garage", "a1b2c3d4e5f60003"), names(list));
        assertTrue(DeviceListFlow.shownOnline(list, 2));
    }

    @Test
    public void aDeviceFoundOnTheLanIsAdded() {
        AddDeviceActivity add = addScreen();
        AppFlow.tap(form(add).searchButton);
        SearchDeviceResultActivity search = DeviceListFlow.openForResult(add, SearchDeviceResultActivity.class);
        assertEquals(2, search.mSearchList.size()); // Front door and the new camera answer
        AppFlow.tapItem(search.mslv_result, 2);
        AddDeviceBySearchActivity confirm = DeviceListFlow.openForResult(search, AddDeviceBySearchActivity.class);
        // No password is typed here, unlike the quick config confirm screen.
        AppFlow.tap(confirm.findViewById(R.id.submit_btn));
        AppFlow.idle(1000);

        DeviceListFlow.returnResult(search, confirm);
        DeviceListFlow.returnResult(add, search);
        DeviceListFlow.returnResult(list.getActivity(), add);
        assertEquals(Arrays.asList("Front door", "Garage", "a1b2c3d4e5f60003"), names(list));
    }

    /** Taps the form's scan button and hands back what the scanner read. */
    private static void scan(AddDeviceActivity add, String text) {
        // The camera permission is granted before the scan button is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        app.util.AppUtils.lastClickTime = 0;
        AppFlow.tap(form(add).scanBut);
        ScanQRCodeActivity scan = DeviceListFlow.openForResult(add, ScanQRCodeActivity.class);
        // The scanner's reading is supplied as its result under "core_result" instead of an actual
        // scan.
        scan.setResult(Activity.RESULT_OK, new Intent().putExtra("core_result", text));
        DeviceListFlow.returnResult(add, scan);
    }

    @Test
    public void aScannedSerialNumberFillsTheForm() {
        AddDeviceActivity add = addScreen();
        scan(add, "a1b2c3d4e5f60003");
        assertEquals("a1b2c3d4e5f60003", form(add).snEdit.getText().toString());
    }

    @Test
    public void aScannedShareCodeAddsTheDeviceWithItsLogin() throws Exception {
        list = DeviceListFlow.deviceList();
        // The share code of row 1 (Garage, serial 0002) is taken first. The device is then
        // deleted, so adding it back by the code is not refused as a duplicate.
        String code = DeviceListFlow.share(list, 1);
        DeviceListFlow.menu(list, 1, "Delete");
        assertTrue(AppFlow.clickDialogButton("Yes"));
        AppFlow.idle(1000);
        AppFlow.tap(list.addIcon);
        AddDeviceActivity add = DeviceListFlow.openForResult(list.getActivity(), AddDeviceActivity.class);
        scan(add, code);
        AppFlow.tap(form(add).confirmButton);
        AppFlow.idle(1000);
        DeviceListFlow.returnResult(list.getActivity(), add);
        assertEquals(Arrays.asList("Front door", "a1b2c3d4e5f60002"), names(list));
        // The password carried by the share code is stored locally for the re-added device.
        assertEquals("garage1", FunSDK.DevGetLocalPwd("a1b2c3d4e5f60002"));
    }
}
