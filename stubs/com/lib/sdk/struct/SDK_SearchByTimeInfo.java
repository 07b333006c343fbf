// Stand-in for the device SDK's C struct SDK_SearchByTimeInfo (the record map of one channel for one day; layout see config.ByteConverter).
package com.lib.sdk.struct;

import java.io.Serializable;

public class SDK_SearchByTimeInfo implements Serializable {
    public int st_0_iChannel;
    /** One nibble per minute of the day (1440 minutes in 720 bytes), the record type bits. */
    public byte[] st_1_cRecordBitMap = new byte[720];

    public SDK_SearchByTimeInfo() {
    }
}
