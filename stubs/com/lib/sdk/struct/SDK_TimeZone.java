// Stand-in for the device SDK's C struct SDK_TimeZone (a device's time zone; layout see config.ByteConverter).
package com.lib.sdk.struct;

import java.io.Serializable;

public class SDK_TimeZone implements Serializable {
    /** Minutes west of UTC. */
    public int st_0_minuteswest;

    public SDK_TimeZone() {
    }
}
