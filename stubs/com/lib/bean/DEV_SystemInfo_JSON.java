// Stand-in for the device SDK's JSON bean DEV_SystemInfo_JSON (the device's "SystemInfo" config, parsed with fastjson).
package com.lib.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class DEV_SystemInfo_JSON {
    @JSONField(name = "SerialNo")
    private String serialNo;
    @JSONField(name = "SoftWareVersion")
    private String softWareVersion;
    @JSONField(name = "HardWare")
    private String hardWare;
    @JSONField(name = "BuildTime")
    private String buildTime;
    /** Number of local (analog) video inputs; null if the device did not report it. */
    @JSONField(name = "VideoInChannel")
    public Integer videoInChannel;

    public DEV_SystemInfo_JSON() {
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getSoftWareVersion() {
        return softWareVersion;
    }

    public void setSoftWareVersion(String softWareVersion) {
        this.softWareVersion = softWareVersion;
    }

    public String getHardWare() {
        return hardWare;
    }

    public void setHardWare(String hardWare) {
        this.hardWare = hardWare;
    }

    public String getBuildTime() {
        return buildTime;
    }

    public void setBuildTime(String buildTime) {
        this.buildTime = buildTime;
    }

    @Override
    public String toString() {
        return "DEV_SystemInfo_JSON{SerialNo=" + serialNo + ", SoftWareVersion=" + softWareVersion
                + ", HardWare=" + hardWare + ", BuildTime=" + buildTime + ", VideoInChannel=" + videoInChannel + "}";
    }
}
