// Stand-in for the device SDK's C struct H264_DVR_DEVICEINFO (what a device reports at login; layout see config.ByteConverter).
package com.lib.sdk.struct;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

import config.ByteConverter;

public class H264_DVR_DEVICEINFO implements Serializable {
    public byte[] st_0_sSoftWareVersion = new byte[64];
    public byte[] st_1_sHardWareVersion = new byte[64];
    public byte[] st_2_sBuildTime = new byte[32];
    public int st_3_byChanNum;
    public int st_4_iVideoOutChannel;
    public int st_5_byAlarmInPortNum;
    public int st_6_byAlarmOutPortNum;
    public int st_7_iDigChannel;
    public byte[] st_8_sSerialNumber = new byte[64];
    /** Limits the device reports; [0] = most live streams it serves at once, 0 = no limit. */
    public int[] st_23_status = new int[1];

    public H264_DVR_DEVICEINFO() {
    }

    /**
     * Fills the fields from the device's SystemInfo JSON (zero-terminated text), either the
     * SystemInfo object itself or a reply holding it under "SystemInfo". Keys that are missing
     * leave their fields as they are; text that is not JSON changes nothing.
     */
    public void ParserFromJson(byte[] data) {
        JSONObject obj;
        try {
            obj = JSON.parseObject(ByteConverter.bytesToString(data));
        } catch (RuntimeException e) {
            return;
        }
        if (obj == null) {
            return;
        }
        if (obj.getJSONObject("SystemInfo") != null) {
            obj = obj.getJSONObject("SystemInfo");
        }
        setText(st_0_sSoftWareVersion, obj, "SoftWareVersion");
        setText(st_1_sHardWareVersion, obj, "HardWare");
        setText(st_2_sBuildTime, obj, "BuildTime");
        setText(st_8_sSerialNumber, obj, "SerialNo");
        st_3_byChanNum = obj.containsKey("VideoInChannel") ? obj.getIntValue("VideoInChannel") : st_3_byChanNum;
        st_4_iVideoOutChannel = obj.containsKey("VideoOutChannel") ? obj.getIntValue("VideoOutChannel") : st_4_iVideoOutChannel;
        st_5_byAlarmInPortNum = obj.containsKey("AlarmInChannel") ? obj.getIntValue("AlarmInChannel") : st_5_byAlarmInPortNum;
        st_6_byAlarmOutPortNum = obj.containsKey("AlarmOutChannel") ? obj.getIntValue("AlarmOutChannel") : st_6_byAlarmOutPortNum;
        st_7_iDigChannel = obj.containsKey("DigChannel") ? obj.getIntValue("DigChannel") : st_7_iDigChannel;
    }

    /** Channels of the device: analog (VideoInChannel) plus digital (DigChannel). */
    public int GetChnCount() {
        return st_3_byChanNum + st_7_iDigChannel;
    }

    private static void setText(byte[] field, JSONObject obj, String key) {
        if (obj.containsKey(key)) {
            ByteConverter.setString(field, obj.getString(key));
        }
    }

    @Override
    public String toString() {
        return "H264_DVR_DEVICEINFO{software=" + ByteConverter.bytesToString(st_0_sSoftWareVersion)
                + ", hardware=" + ByteConverter.bytesToString(st_1_sHardWareVersion)
                + ", serial=" + ByteConverter.bytesToString(st_8_sSerialNumber)
                + ", channels=" + st_3_byChanNum + "+" + st_7_iDigChannel + "}";
    }
}
