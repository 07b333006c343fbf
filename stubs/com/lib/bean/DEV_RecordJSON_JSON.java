// Stand-in for the device SDK's JSON bean DEV_RecordJSON_JSON (the device's "Record" / "ExtRecord" config, parsed with fastjson).
package com.lib.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class DEV_RecordJSON_JSON {
    /** "ConfigRecord", "ManualRecord" or "ClosedRecord". */
    @JSONField(name = "RecordMode")
    private String recordMode;
    /** Seconds recorded before an event. */
    @JSONField(name = "PreRecord")
    private int preRecord;
    /** Minutes per record file. */
    @JSONField(name = "PacketLength")
    private int packetLength;
    /** Per weekday (7 rows), per time section: record type mask as hex text. */
    @JSONField(name = "Mask")
    private String[][] mask;
    /** Per weekday (7 rows), per time section: "enable HH:mm:ss-HH:mm:ss". */
    @JSONField(name = "TimeSection")
    private String[][] timeSection;

    public DEV_RecordJSON_JSON() {
    }

    public String getRecordMode() {
        return recordMode;
    }

    public void setRecordMode(String recordMode) {
        this.recordMode = recordMode;
    }

    public int getPreRecord() {
        return preRecord;
    }

    public void setPreRecord(int preRecord) {
        this.preRecord = preRecord;
    }

    public int getPacketLength() {
        return packetLength;
    }

    public void setPacketLength(int packetLength) {
        this.packetLength = packetLength;
    }

    public String[][] getMask() {
        return mask;
    }

    public void setMask(String[][] mask) {
        this.mask = mask;
    }

    public String[][] getTimeSection() {
        return timeSection;
    }

    public void setTimeSection(String[][] timeSection) {
        this.timeSection = timeSection;
    }
}
