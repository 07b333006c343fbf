// Stand-in for the device SDK's C struct H264_DVR_FINDINFO (a record file search or play request; layout see config.ByteConverter).
package com.lib.sdk.struct;

import java.io.Serializable;

public class H264_DVR_FINDINFO implements Serializable {
    public int st_0_nChannelN0;
    public int st_1_nFileType;
    public H264_DVR_TIME st_2_startTime = new H264_DVR_TIME();
    public H264_DVR_TIME st_3_endTime = new H264_DVR_TIME();
    public byte[] st_4_fileName = new byte[128];
    public int st_5_hWnd;
    public int st_6_StreamType;

    public H264_DVR_FINDINFO() {
    }

    /**
     * Sets the file type field: kind 0 takes types as one file type; kind 1 takes types as a
     * bit mask of file types (bit n = type n). The kind goes in bits 26 and up, the types
     * below (so kind 1 with bit 12 gives 0x04001000).
     */
    public void SetFileTypes(int kind, int types) {
        st_1_nFileType = (kind << 26) | (types & 0x3FFFFFF);
    }
}
