// Stand-in for the device SDK (native in the real app): the request for an alarm message's
// picture, as a C struct (layout see config.ByteConverter).
package com.lib.Mps;

public class XPMS_SEARCH_ALARMPIC_REQ {
    public byte[] st_0_Uuid = new byte[64];
    public long st_2_ID;
}
