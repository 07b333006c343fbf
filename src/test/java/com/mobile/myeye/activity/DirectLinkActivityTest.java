/*
 * Robolectric test of the direct link screen, started with the extras the quick config result
 * screen passes when its time runs out. The Wi-Fi radio is faked through the shadow WifiManager:
 * one camera hotspot is added to the home scan results, and that hotspot is marked as joined
 * before the tap. The tap has to hand over to QuickConfigResultActivity with link type 1 and the
 * hotspot's WiFiDevice. The device found there is added through AddDeviceBySearchActivity, and a
 * new login checks the account's device list.
 */
package com.mobile.myeye.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.ViewGroup;

import com.mobile.myeye.AccountFlow;
import com.mobile.myeye.AppFlow;
import com.mobile.myeye.DeviceListFlow;
import com.mobile.myeye.entity.WiFiDevice;
import com.mobile.myeye.mainpage.maindevlist.view.DeviceListFragment;
import com.taba.cctvpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Direct link, offered when quick config finds nothing: join the camera's own hotspot, then config through it. */
@RunWith(RobolectricTestRunner.class)
public class DirectLinkActivityTest {

    @Test
    public void aCameraHotspotJoinedGetsTheHomeWifiAndIsAdded() {
        AppFlow.login();
        WifiManager wifi = DeviceListFlow.homeWifi();
        // setScanResults replaces the whole list, so the home network is kept in a copy and the
        // camera is appended after it; getScanResults().get(0) below still returns the home
        // network.
        List<ScanResult> air = new ArrayList<>(wifi.getScanResults());
        ScanResult camera = new ScanResult();
        // The SSID carries the serial that later appears as the new device's name in the list.
        camera.SSID = "seye_a1b2c3d4e5f60003";
        camera.BSSID = "22:33:44:55:66:77";
        camera.capabilities = "[WPA2-PSK-CCMP]";
        air.add(camera);
        shadowOf(wifi).setScanResults(air);
        // The extras the quick config result screen gives when its time runs out.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), DirectLinkActivity.class)
                .putExtra("wifiInfo", wifi.getConnectionInfo())
                .putExtra("wifiResult", wifi.getScanResults().get(0))
                .putExtra("wifiDhcp", new DhcpInfo())
                .putExtra("password", "homepass1");
        DirectLinkActivity direct = Robolectric.buildActivity(DirectLinkActivity.class, start).setup().get();
        assertEquals(1, DirectLinkActivity.getDevices(direct).size()); // only the camera's hotspot is listed

        DeviceListFlow.joined(wifi, "seye_a1b2c3d4e5f60003"); // the phone joins the hotspot it asks for
        AppFlow.tapItem(direct.listView, 1);
        // Waits until the direct link screen finishes, which it does once it has started the
        // config screen.
        AccountFlow.waitUntil(direct::isFinishing);

        Intent next = shadowOf(direct).getNextStartedActivity();
        assertEquals(QuickConfigResultActivity.class.getName(), next.getComponent().getClassName());
        // Link type 1 and the joined hotspot's WiFiDevice are what the result screen receives to
        // configure the camera through the hotspot.
        assertEquals(1, next.getIntExtra("linkType", 0));
        assertEquals("seye_a1b2c3d4e5f60003", ((WiFiDevice) next.getSerializableExtra("wiFiDevice")).ssid);

        // The config screen hands the home Wi-Fi to the camera, which joins it and is shown.
        QuickConfigResultActivity result = Robolectric.buildActivity(QuickConfigResultActivity.class, next).setup().get();
        // Three seconds for the camera to join the home Wi-Fi and be found; the description then
        // shows the connected string key.
        AppFlow.idle(3000);
        assertEquals("Wifi_Search_Device_Connected", result.mTvDescription.getText().toString());
        ViewGroup found = result.findViewById(R.id.content);
        // Reset so that the tap on the found device is not dropped as a click within a second of
        // the previous one.
        app.util.AppUtils.lastClickTime = 0;
        // The found device is taken as the last child of the content group.
        AppFlow.tap(found.getChildAt(found.getChildCount() - 1));
        AddDeviceBySearchActivity confirm = DeviceListFlow.openForResult(result, AddDeviceBySearchActivity.class);
        AppFlow.tap(confirm.findViewById(R.id.submit_btn));
        AppFlow.idle(1000);
        assertTrue(confirm.isFinishing());
        // Logging in again reloads the account's list. The new device follows the two existing
        // ones, named by its serial, and index 2 must be shown online.
        DeviceListFragment list = AccountFlow.loginAs("demo", "demo1234").deviceListFragment;
        assertEquals(Arrays.asList("Front door", "Garage", "a1b2c3d4e5f60003"), DeviceListFlow.names(list));
        assertTrue(DeviceListFlow.shownOnline(list, 2));
    }
}
