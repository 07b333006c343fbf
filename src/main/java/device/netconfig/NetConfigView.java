package device.netconfig;

import android.content.Context;

/**
 * View side of the wired network settings screen. The setters fill the screen's fields with the
 * values read from the device.
 */
public interface NetConfigView {
    Context getContext();

    /** Shows (true) or hides the waiting status with its text. */
    void showStatus(boolean show, String statusText);

    void setWifiEnabled(boolean enabled);

    /** Whether address assignment by DHCP is on. */
    boolean isDhcpEnabled();

    void setDhcpEnabled(boolean enabled);

    void setEditable(boolean editable);

    void setMac(String mac);

    void setSsid(String ssid);

    void setIp(String ip);

    void setNetmask(String netmask);

    void setDns(String dns);

    void setGateway(String gateway);
}
