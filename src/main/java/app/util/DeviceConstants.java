/*
 * Static tables of device codes and name prefixes, a WiFi encryption enum, and a check that reads
 * a per-device channel count saved in preferences.
 */
package app.util;

import android.content.Context;

import app.util.PreferenceStore;

public class DeviceConstants {

    public static final String[] deviceCodes = new String[]{
            "07810",
            "07510",
            "07531",
            "12502",
            "14840",
            "01531",
            "07832",
            "07831",
            "07518",
            "01514",
            "01810"
    };

    public static final String[] extendedDeviceCodes = new String[]{
            "00006810",
            "00007810",
            "00001831",
            "00001810",
            "00001905",
            "00001902",
            "00001901",
            "00001906",
            "00001900",
            "00007831"
    };

    public static final String[] devicePrefixes = new String[]{
            "seye_",
            "car",
            "robot_",
            "Robot_",
            "card_",
            "NVR_",
            "DVR_",
            "beye_",
            "IPC_",
            "BOB_",
            "Car",
            "IPC",
            "IPC_",
            "XMJP_",
            "feye_",
            "camera_"
    };

    /**
     * WiFi encryption type
     */
    public static enum WifiEncryption {
        WPA2_CCMP,
        WPA2_TKIP,
        WPA_TKIP,
        WPA_CCMP,
        WEP,
        NONE
    }

    /**
     * 根据本地保存的通道数判断设备是否有多通道
     *
     * @param context    上下文
     * @param devSoftMac 设备软硬mac码
     * @return true-多通道；false-单通道
     */
    public static boolean hasMultipleChannels(Context context, String devSoftMac) {
        // A null context yields false instead of failing. The count is stored under
        // "device_chn_count" plus the MAC, and a missing entry defaults to 0. So only a saved
        // value of 2 or more, e.g. 4, gives true, while 1 or 0 give false.
        if (context == null) {
            return false;
        }

        if (PreferenceStore.getInstance(context).getInt("device_chn_count" + devSoftMac, 0) > 1) {
            return true;
        }
        return false;
    }
}
