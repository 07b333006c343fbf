package com.mobile.myeye.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.io.Serializable;
import java.util.List;

/**
 * A device hotspot found during direct link: its SSID and MAC (BSSID) and, once the device has
 * been added, the device serial. Stored rows mark hotspots already added.
 */
@Table(name = "WiFiDevice")
public class WiFiDevice extends Model implements Serializable {

    @Column(name = "ssid")
    public String ssid;
    @Column(name = "mac")
    public String mac;
    @Column(name = "sn")
    public String sn;

    /** The stored row with the same SSID and MAC as device, or null. */
    public static WiFiDevice findBySsidAndMac(WiFiDevice device) {
        return new Select().from(WiFiDevice.class).where("ssid = ? AND mac = ?",
                String.valueOf(device.ssid), String.valueOf(device.mac)).executeSingle();
    }

    /** Stored rows of the device with this serial. */
    public static List<WiFiDevice> findBySN(String sn) {
        return new Select().from(WiFiDevice.class).where("sn = ?", sn).execute();
    }

    /** The same hotspot: equal SSID and MAC. */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof WiFiDevice)) {
            return false;
        }
        WiFiDevice other = (WiFiDevice) o;
        return String.valueOf(ssid).equals(String.valueOf(other.ssid))
                && String.valueOf(mac).equals(String.valueOf(other.mac));
    }

    @Override
    public int hashCode() {
        return String.valueOf(ssid).hashCode() * 31 + String.valueOf(mac).hashCode();
    }
}
