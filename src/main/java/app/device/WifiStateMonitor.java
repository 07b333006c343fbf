package app.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * The phone's Wi-Fi state: the connected network, its address and SSID, and scans for nearby
 * networks.
 */
public class WifiStateMonitor {

    /** Gets the scan result of the network looked for, or null when it was not seen. */
    public interface ScanCallback {
        void onScanResult(ScanResult scanResult);
    }

    /** How often scan/findScanResult scan before giving up, and the pause between scans. */
    public static final int SCAN_TRIES = 3;
    public static final long SCAN_INTERVAL_MS = 2000;

    public static WifiStateMonitor instance;

    public final Context context;
    public final WifiManager wifiManager;
    public final ConnectivityManager connectivityManager;

    public WifiStateMonitor(Context context) {
        this.context = context.getApplicationContext();
        wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** A new monitor for the context. */
    public static WifiStateMonitor create(Context context) {
        return new WifiStateMonitor(context);
    }

    /** The shared monitor (bound to the application context). */
    public static synchronized WifiStateMonitor getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new WifiStateMonitor(context);
        }
        return instance;
    }

    public boolean isWifiEnabled() {
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    @SuppressWarnings("deprecation")
    public boolean enableWifi() {
        return wifiManager != null && wifiManager.setWifiEnabled(true);
    }

    /** Whether the phone is connected to a Wi-Fi network. */
    public boolean isConnected() {
        return getCurrentNetwork() != null;
    }

    /** The connected Wi-Fi network, or null. */
    public Network getCurrentNetwork() {
        if (connectivityManager == null) {
            return null;
        }
        for (Network network : connectivityManager.getAllNetworks()) {
            NetworkCapabilities caps = connectivityManager.getNetworkCapabilities(network);
            if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return network;
            }
        }
        return null;
    }

    public Network getConnectedNetwork() {
        return getCurrentNetwork();
    }

    @SuppressWarnings("deprecation")
    public WifiInfo getConnectionInfo() {
        return wifiManager == null ? null : wifiManager.getConnectionInfo();
    }

    public WifiInfo getCurrentWifiInfo() {
        return getConnectionInfo();
    }

    /** SSID of the connected network as WifiInfo reports it (in quotes), or null. */
    public String getSsid() {
        WifiInfo info = getConnectionInfo();
        return info == null ? null : info.getSSID();
    }

    @SuppressWarnings("deprecation")
    public DhcpInfo getDhcpInfo() {
        return wifiManager == null ? null : wifiManager.getDhcpInfo();
    }

    /** Starts count scans, intervalMs apart. Blocks the calling thread: call it off the UI thread. */
    @SuppressWarnings("deprecation")
    public void startScan(int count, int intervalMs) {
        if (wifiManager == null) {
            return;
        }
        for (int i = 0; i < count; i++) {
            wifiManager.startScan();
            if (i < count - 1) {
                try {
                    Thread.sleep(intervalMs);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    public void startPolling(int count, int intervalMs) {
        startScan(count, intervalMs);
    }

    /** The latest scan result for the SSID (without quotes), or null. */
    public ScanResult getScanResult(String ssid) {
        if (wifiManager == null || ssid == null) {
            return null;
        }
        List<ScanResult> results = wifiManager.getScanResults();
        if (results == null) {
            return null;
        }
        for (ScanResult result : results) {
            if (ssid.equals(result.SSID)) {
                return result;
            }
        }
        return null;
    }

    /**
     * Looks for the network among the scan results, scanning again up to SCAN_TRIES times.
     * Blocks the calling thread; the callback runs on it once, with null when not found.
     */
    @SuppressWarnings("deprecation")
    public void scan(String ssid, ScanCallback callback) {
        ScanResult found = getScanResult(ssid);
        for (int i = 0; found == null && i < SCAN_TRIES && wifiManager != null; i++) {
            wifiManager.startScan();
            try {
                Thread.sleep(SCAN_INTERVAL_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
            found = getScanResult(ssid);
        }
        if (callback != null) {
            callback.onScanResult(found);
        }
    }

    public void findScanResult(String ssid, ScanCallback callback) {
        scan(ssid, callback);
    }
}
