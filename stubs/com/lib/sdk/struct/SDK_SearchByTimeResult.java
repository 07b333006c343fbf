// Stand-in for the device SDK's C struct SDK_SearchByTimeResult (record maps found by a time search; layout see config.ByteConverter).
package com.lib.sdk.struct;

import java.io.Serializable;

public class SDK_SearchByTimeResult implements Serializable {
    public int st_0_nInfoNum;
    public SDK_SearchByTimeInfo[] st_1_ByTimeInfo = new SDK_SearchByTimeInfo[64];

    public SDK_SearchByTimeResult() {
        for (int i = 0; i < st_1_ByTimeInfo.length; i++) {
            st_1_ByTimeInfo[i] = new SDK_SearchByTimeInfo();
        }
    }
}
