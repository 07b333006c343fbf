// Stand-in for the device SDK's C struct H264_DVR_FILE_DATA (a record file found on a device; layout see config.ByteConverter).
package com.lib.sdk.struct;

import java.io.Serializable;

import config.ByteConverter;

public class H264_DVR_FILE_DATA implements Serializable {
    public int st_0_ch;
    public int st_1_size;
    public byte[] st_2_fileName = new byte[128];
    public SDK_SYSTEM_TIME st_3_beginTime = new SDK_SYSTEM_TIME();
    public SDK_SYSTEM_TIME st_4_endTime = new SDK_SYSTEM_TIME();
    public int st_5_wnd;
    public int st_6_StreamType;

    // App-side state of the list item, not part of the C struct.
    public boolean isChecked;
    public boolean isFile = true;
    public int downloadType;
    public int downloadStatus = -1;
    public double currentPos;
    public int seekPosition;
    public String savedFileName;
    public String pictureName;

    public H264_DVR_FILE_DATA() {
    }

    public String getFileName() {
        return ByteConverter.bytesToString(st_2_fileName);
    }

    public void setFileName(String fileName) {
        ByteConverter.setString(st_2_fileName, fileName);
    }

    /** Begin time as seconds of the day. */
    public long getLongStartTime() {
        return st_3_beginTime.st_4_hour * 3600L + st_3_beginTime.st_5_minute * 60L + st_3_beginTime.st_6_second;
    }

    /** End time as seconds of the day. */
    public long getLongEndTime() {
        return st_4_endTime.st_4_hour * 3600L + st_4_endTime.st_5_minute * 60L + st_4_endTime.st_6_second;
    }

    /** Begin time as "HH:mm:ss". */
    public String getStartTimeOfDay() {
        return String.format("%02d:%02d:%02d", st_3_beginTime.st_4_hour, st_3_beginTime.st_5_minute,
                st_3_beginTime.st_6_second);
    }

    /** True if the second of the day lies within the file (ends included). */
    public boolean isContain(long secondOfDay) {
        return secondOfDay >= getLongStartTime() && secondOfDay <= getLongEndTime();
    }

    /**
     * Where the second of the day lies against the file: 0 within it, 1 before its start
     * (the file is later), -1 after its end (the file is earlier).
     */
    public int contrast(long secondOfDay) {
        if (secondOfDay < getLongStartTime()) {
            return 1;
        }
        if (secondOfDay > getLongEndTime()) {
            return -1;
        }
        return 0;
    }
}
