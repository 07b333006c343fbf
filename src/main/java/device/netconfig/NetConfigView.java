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

    void setLoadingCancelable(boolean enabled);

    /** Whether address assignment by DHCP is on. */
    boolean isDhcpEnabled();

    void setInputsLocked(boolean locked);

    void setDhcpChecked(boolean checked);

    void setIp(String ip);

    void setDns(String dns);

    void setSpareDns(String spareDns);

    void setMac(String mac);

    void setNetmask(String netmask);

    void setGateway(String gateway);
}
