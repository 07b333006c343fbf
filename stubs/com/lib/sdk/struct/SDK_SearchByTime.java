// Stand-in for the device SDK's C struct SDK_SearchByTime (a record map search over a time span; layout see config.ByteConverter).
package com.lib.sdk.struct;

import java.io.Serializable;

public class SDK_SearchByTime implements Serializable {
    /** Channel bit mask for channels 32-63. */
    public int st_0_nHighChannel;
    /** Channel bit mask for channels 0-31. */
    public int st_1_nLowChannel;
    public int st_2_nFileType;
    public SDK_SYSTEM_TIME st_3_stBeginTime = new SDK_SYSTEM_TIME();
    public SDK_SYSTEM_TIME st_4_stEndTime = new SDK_SYSTEM_TIME();
    public int st_5_iSync;
    /** Stream type bits for channels 32-63. */
    public int st_6_nHighStreamType;
    /** Stream type bits for channels 0-31. */
    public int st_7_nLowStreamType;

    public SDK_SearchByTime() {
    }

    /** Sets the file type field as H264_DVR_FINDINFO.SetFileTypes does. */
    public void SetFileTypes(int kind, int types) {
        st_2_nFileType = (kind << 26) | (types & 0x3FFFFFF);
    }
}
