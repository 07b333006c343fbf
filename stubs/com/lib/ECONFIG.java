// Stand-in for the device SDK (native in the real app): ids of the binary configs of DevSetConfig.
package com.lib;

public class ECONFIG {
    /** The device's time zone (an SDK_TimeZone struct). */
    public static final int CFG_TIME_ZONE = 43;
}
