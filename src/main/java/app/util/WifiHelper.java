/*
 * Holds one shared helper that forwards the Wi-Fi switch and connection queries unchanged to a
 * WifiStateMonitor. The helper is rebuilt when it is asked with a context whose application
 * context differs from the monitor's.
 */
package app.util;

import android.content.Context;
import android.net.wifi.WifiInfo;

import app.device.WifiStateMonitor;

/**
 * The phone's Wi-Fi switch and connection, as the login page uses them.
 */
public class WifiHelper {

    public static WifiHelper instance;

    public final WifiStateMonitor monitor;

    public WifiHelper(Context context) {
        monitor = WifiStateMonitor.getInstance(context);
    }

    public static synchronized WifiHelper getInstance(Context context) {
        // The check compares references, so activities that share one application keep the same
        // helper.
        if (instance == null || instance.monitor.context != context.getApplicationContext()) {
            instance = new WifiHelper(context);
        }
        return instance;
    }

    public boolean isWifiEnabled() {
        return monitor.isWifiEnabled();
    }

    public boolean enableWifi() {
        return monitor.enableWifi();
    }

    public WifiInfo getConnectionInfo() {
        return monitor.getConnectionInfo();
    }
}
