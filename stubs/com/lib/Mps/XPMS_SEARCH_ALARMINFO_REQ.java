// Stand-in for the device SDK (native in the real app): the request for a device's alarm
// messages in a time range, as a C struct (layout see config.ByteConverter).
package com.lib.Mps;

import com.lib.sdk.struct.SDK_SYSTEM_TIME;

public class XPMS_SEARCH_ALARMINFO_REQ {
    public byte[] st_00_Uuid = new byte[64];
    public SDK_SYSTEM_TIME st_02_StarTime = new SDK_SYSTEM_TIME();
    public SDK_SYSTEM_TIME st_03_EndTime = new SDK_SYSTEM_TIME();
    public int st_04_Channel;
    /** Index of the first message wanted (0 = newest). */
    public int st_06_Number;
}
