package com.mobile.myeye.device.adddevice.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.myeye.AppFlow;
import com.mobile.myeye.DeviceFlow9;
import com.mobile.myeye.activity.AddDeviceBySearchActivity;
import com.mobile.myeye.activity.ScanQRCodeActivity;
import com.mobile.myeye.activity.SearchDeviceResultActivity;
import com.mobile.myeye.mainpage.maindevlist.view.DeviceListFragment;
import com.mobile.myeye.mainpage.menu.view.MainPageActivity;
import com.taba.cctvpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import config.ByteConverter;

/** Adding a device from the device list's add button: by serial, IP or domain, scan and LAN search. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {
    /** The request codes the page starts the scanner and the LAN search with. */
    private static final int SCAN = 100, SEARCH = 200;
    private MainPageActivity main;

    private AddDeviceFragment open() {
        main = AppFlow.login();
        main.deviceListFragment.getView().findViewById(R.id.iv_dev_list_add).performClick();
        AddDeviceActivity add = AppFlow.open(main, AddDeviceActivity.class);
        return (AddDeviceFragment) add.fragments.get(0);
    }

    private static void type(AddDeviceFragment page, int id, String text) {
        ((EditText) page.getView().findViewById(id)).setText(text);
    }

    private static void submit(AddDeviceFragment page, String name, String sn) {
        type(page, R.id.et_add_dev_name, name);
        type(page, R.id.et_add_dev_sn, sn);
        page.getView().findViewById(R.id.btn_add_dev_confirm).performClick();
        AppFlow.idle(1000);
    }

    /** The screen's result handed back to the device list, as the system does; the device with id there. */
    private SDBDeviceInfo backToList(Activity screen, String id) {
        assertTrue(screen.isFinishing());
        assertEquals(100, shadowOf(screen).getResultCode());
        DeviceListFragment list = main.deviceListFragment;
        list.onActivityResult(2, 100, shadowOf(screen).getResultIntent());
        AppFlow.idle(1000);
        assertEquals(3, list.deviceList.size());
        for (SDBDeviceInfo info : list.deviceList) {
            if (id.equals(ByteConverter.bytesToString(info.st_0_Devmac))) return info;
        }
        throw new AssertionError(id + " not in the list");
    }

    @Test
    public void aSerialInAnyCaseAddsTheDeviceOnline() {
        AddDeviceFragment page = open();
        submit(page, "Yard", DeviceFlow9.NEW_CAMERA);
        assertEquals("Add_dev_s", ShadowToast.getTextOfLatestToast());
        SDBDeviceInfo added = backToList(page.getActivity(), DeviceFlow9.NEW_CAMERA.toLowerCase());
        assertTrue(added.isOnline);
    }

    @Test
    public void aDeviceAlreadyInTheListIsNotAddedAgain() {
        AddDeviceFragment page = open();
        submit(page, "Again", DeviceFlow9.FRONT_DOOR.toLowerCase());
        assertFalse(page.getActivity().isFinishing());
    }

    @Test
    public void anEmptyNameOrABadSerialIsRefused() {
        AddDeviceFragment page = open();
        submit(page, "", DeviceFlow9.NEW_CAMERA);
        assertEquals("Info_Error1", ShadowToast.getTextOfLatestToast());
        submit(page, "Yard", "not a serial");
        assertEquals("Info_Invalid", ShadowToast.getTextOfLatestToast());
        assertFalse(page.getActivity().isFinishing());
    }

    @Test
    public void anIpWithItsPortAddsTheDeviceAndABadPortIsRefused() {
        AddDeviceFragment page = open();
        page.getView().findViewById(R.id.ctv_add_dev_ddns).performClick();
        type(page, R.id.et_add_dev_port, "70000");
        submit(page, "Office", "192.168.1.21");
        assertEquals("Info_Error4", String.valueOf(((EditText) page.getView().findViewById(R.id.et_add_dev_port)).getError()));

        type(page, R.id.et_add_dev_port, "34567");
        submit(page, "Office", "192.168.1.21");
        backToList(page.getActivity(), "192.168.1.21:34567");
    }

    @Test
    public void aDomainIsAddedWithTheDefaultPort() {
        AddDeviceFragment page = open();
        page.getView().findViewById(R.id.ctv_add_dev_ddns).performClick();
        submit(page, "Cabin", "cabin.example.com");
        backToList(page.getActivity(), "cabin.example.com:34567");
    }

    @Test
    public void aScannedSerialFillsTheForm() {
        AddDeviceFragment page = open();
        DeviceFlow9.grantCamera();
        app.util.AppUtils.lastClickTime = 0;
        page.getView().findViewById(R.id.iv_add_dev_scan).performClick();
        DeviceFlow9.started(page.getActivity(), ScanQRCodeActivity.class);
        page.onActivityResult(SCAN, Activity.RESULT_OK, new Intent().putExtra("core_result", DeviceFlow9.NEW_CAMERA));
        assertEquals(DeviceFlow9.NEW_CAMERA.toLowerCase(), ((EditText) page.getView().findViewById(R.id.et_add_dev_sn)).getText().toString());
    }

    @Test
    public void quickConfigFindsTheWaitingCameraAndAddsIt() {
        AddDeviceFragment page = open();
        // What the Wi-Fi page hands on for the phone's network (ssid Home, WPA2, password).
        android.net.wifi.WifiInfo wifi = new android.net.wifi.WifiInfo.Builder().setSsid("Home".getBytes()).build();
        android.net.wifi.ScanResult network = new android.net.wifi.ScanResult();
        network.SSID = "Home";
        network.capabilities = "[WPA2-PSK-CCMP][ESS]";
        network.frequency = 2437;
        android.net.DhcpInfo dhcp = new android.net.DhcpInfo();
        dhcp.gateway = 0x0101A8C0;
        Intent config = new Intent(page.getActivity(), com.mobile.myeye.activity.QuickConfigResultActivity.class)
                .putExtra("wifiInfo", wifi).putExtra("wifiResult", network).putExtra("wifiDhcp", dhcp)
                .putExtra("password", "homepass1").putExtra("versionStyle", 2);
        com.mobile.myeye.activity.QuickConfigResultActivity result =
                org.robolectric.Robolectric.buildActivity(com.mobile.myeye.activity.QuickConfigResultActivity.class, config).setup().get();
        AppFlow.idle(5000);
        assertEquals(1, result.mResultList.size());

        app.util.AppUtils.lastClickTime = 0;
        result.mLayoutContent.getChildAt(result.mLayoutContent.getChildCount() - 1).performClick();
        AddDeviceBySearchActivity found = AppFlow.open(result, AddDeviceBySearchActivity.class);
        found.findViewById(R.id.submit_btn).performClick();
        AppFlow.idle(1000);
        assertEquals(100, shadowOf(found).getResultCode());
        result.onActivityResult(200, 100, shadowOf(found).getResultIntent());
        AddDeviceActivity add = (AddDeviceActivity) page.getActivity();
        add.quickConfigFragment.onActivityResult(200, 100, shadowOf(result).getResultIntent());
        backToList(add, DeviceFlow9.NEW_CAMERA);
    }

    @Test
    public void aDeviceFoundOnTheLanIsAdded() {
        AddDeviceFragment page = open();
        page.getView().findViewById(R.id.btn_add_dev_search).performClick();
        SearchDeviceResultActivity search = AppFlow.open(page.getActivity(), SearchDeviceResultActivity.class);
        AppFlow.idle(1000);
        int position = 0; // rows follow a leading header row
        for (int i = 0; i < search.mSearchList.size(); i++) {
            if (DeviceFlow9.NEW_CAMERA.equals(ByteConverter.bytesToString(search.mSearchList.get(i).st_14_sSn))) position = i + 1;
        }
        search.mslv_result.performItemClick(null, position, 0);
        AddDeviceBySearchActivity found = AppFlow.open(search, AddDeviceBySearchActivity.class);
        found.findViewById(R.id.submit_btn).performClick();
        AppFlow.idle(1000);
        assertEquals(100, shadowOf(found).getResultCode());
        search.onActivityResult(200, 100, shadowOf(found).getResultIntent());
        page.onActivityResult(SEARCH, 100, shadowOf(search).getResultIntent());
        backToList(page.getActivity(), DeviceFlow9.NEW_CAMERA);
    }
}
