package com.mobile.myeye;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.mobile.myeye.mainpage.maindevlist.view.DeviceListFragment;
import com.mobile.myeye.mainpage.menu.view.MainPageActivity;
import com.taba.cctvpro.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.List;

/** Test helper of the device list: its rows as shown, and screens it opens for a result. */
public final class DeviceListFlow {

    private DeviceListFlow() {
    }

    /** Logs in and returns the device list the main page shows first. */
    public static DeviceListFragment deviceList() {
        app.util.AppUtils.lastClickTime = 0;
        MainPageActivity main = AppFlow.login();
        return main.deviceListFragment;
    }

    /** The device names the list shows, top to bottom. */
    public static List<String> names(DeviceListFragment list) {
        List<String> names = new ArrayList<>();
        ExpandableListView view = list.expandableList;
        for (int i = 0; i < list.deviceAdapter.getGroupCount(); i++) {
            TextView name = list.deviceAdapter.getGroupView(i, false, null, view).findViewById(R.id.tv_dev_name);
            names.add(name.getText().toString());
        }
        return names;
    }

    /** The channel names the list shows under the device group (once opened). */
    public static List<String> channels(DeviceListFragment list, int group) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.deviceAdapter.getChildrenCount(group); i++) {
            TextView name = list.deviceAdapter.getChildView(group, i, false, null, list.expandableList).findViewById(R.id.channelname);
            names.add(name.getText().toString());
        }
        return names;
    }

    /** Whether the row of device group shows it online (its icons are the "on" ones). */
    public static boolean shownOnline(DeviceListFragment list, int group) {
        android.widget.ImageView edit = list.deviceAdapter.getGroupView(group, false, null, list.expandableList).findViewById(R.id.device_list_edit);
        return shadowOf(edit.getDrawable()).getCreatedFromResId() == R.drawable.device_list_edit_on;
    }

    /** Opens the row menu of device group and taps the item with this text. */
    public static void menu(DeviceListFragment list, int group, String item) {
        ExpandableListView view = list.expandableList;
        AppFlow.tap(AppFlow.row(view, view.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group))).findViewById(R.id.device_list_edit));
        if (!AppFlow.clickDialogButton(item)) {
            throw new AssertionError("no menu item " + item);
        }
        AppFlow.idle(1000);
    }

    /** Taps the row of device group (as the list's item click does). */
    public static void tapGroup(DeviceListFragment list, int group) {
        ExpandableListView view = list.expandableList;
        int flat = view.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        AppFlow.tapItem(view, flat);
        AppFlow.idle(1000);
    }

    /** Taps channel child of device group (opened). */
    public static void tapChannel(DeviceListFragment list, int group, int child) {
        ExpandableListView view = list.expandableList;
        int flat = view.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        AppFlow.tapItem(view, flat);
        AppFlow.idle(500);
    }

    /** The text of the QR code in the picture (one code alone, as the app draws it). */
    public static String qrText(android.graphics.Bitmap picture) throws com.google.zxing.NotFoundException {
        int[] pixels = new int[picture.getWidth() * picture.getHeight()];
        picture.getPixels(pixels, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
        return new com.google.zxing.MultiFormatReader().decode(new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(
                new com.google.zxing.RGBLuminanceSource(picture.getWidth(), picture.getHeight(), pixels))),
                java.util.Collections.singletonMap(com.google.zxing.DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    /** Shares device group from its menu; returns the text of the QR picture offered to other apps. */
    public static String share(DeviceListFragment list, int group) throws Exception {
        // The provider keeps the folders of the first app it served; in this shared JVM that is
        // another test's app, so it is made to look them up again.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        menu(list, group, "Share_Device");
        Intent chooser = shadowOf(list.getActivity()).getNextStartedActivity();
        org.junit.Assert.assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        android.net.Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
        org.junit.Assert.assertEquals("com.taba.cctvpro.fileprovider", picture.getAuthority());
        // The picture the link names (the host can't hand a file's descriptor through the provider).
        android.graphics.Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(new java.io.File(MyEyeApplication.storagePath, picture.getLastPathSegment()).getPath());
        return qrText(bitmap);
    }

    /** The phone on the Wi-Fi network "Home" (WPA2, 2.4 GHz), with the app allowed to see Wi-Fi. */
    public static WifiManager homeWifi() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.NEARBY_WIFI_DEVICES");
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        joined(wifi, "Home");
        ScanResult home = new ScanResult();
        home.SSID = "Home";
        home.BSSID = "11:22:33:44:55:66";
        home.capabilities = "[WPA2-PSK-CCMP]";
        home.frequency = 2437;
        shadowOf(wifi).setScanResults(new ArrayList<>(Collections.singletonList(home)));
        shadowOf(wifi).setDhcpInfo(new DhcpInfo());
        return wifi;
    }

    /** The phone now on the network ssid. */
    public static void joined(WifiManager wifi, String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID("11:22:33:44:55:66");
        shadowOf(info).setMacAddress("02:00:00:00:00:01");
        shadowOf(wifi).setConnectionInfo(info);
    }

    /** The intent each screen opened for a result was started with. */
    private static final Map<Activity, Intent> STARTED = new HashMap<>();

    /**
     * Builds the screen from started for a result (waiting up to 5 s for one started from another
     * thread's answer); it must be of the given type.
     */
    public static <T extends Activity> T openForResult(Activity from, Class<T> type) {
        for (int i = 0; i < 100; i++) {
            for (ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult(); next != null; next = shadowOf(from).getNextStartedActivityForResult()) {
                if (type.getName().equals(next.intent.getComponent().getClassName())) {
                    T screen = Robolectric.buildActivity(type, next.intent).setup().get();
                    STARTED.put(screen, next.intent);
                    AppFlow.idle(1000);
                    return screen;
                }
            }
            AppFlow.idle(50);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        throw new AssertionError(type.getSimpleName() + " was not started for a result");
    }

    /** Hands the result screen set back to from, which started it (as Android does when it finishes). */
    public static void returnResult(Activity from, Activity screen) {
        shadowOf(from).receiveResult(STARTED.remove(screen), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        AppFlow.idle(1000);
    }
}
