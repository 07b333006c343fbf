// Stand-in for the device SDK's bean (device config JSON, parsed and written with fastjson).
package com.lib.bean;

import com.alibaba.fastjson.annotation.JSONField;

/** SystemInfo: the device's hardware, firmware and channel counts (read only). */
public class SystemInfoBean {
    private String hardWare;
    private String softWareVersion;
    private String buildTime;
    private String serialNo;
    private int videoInChannel;

    @JSONField(name = "HardWare")
    public String getHardWare() {
        return hardWare;
    }

    @JSONField(name = "HardWare")
    public void setHardWare(String value) {
        this.hardWare = value;
    }

    @JSONField(name = "SoftWareVersion")
    public String getSoftWareVersion() {
        return softWareVersion;
    }

    @JSONField(name = "SoftWareVersion")
    public void setSoftWareVersion(String value) {
        this.softWareVersion = value;
    }

    @JSONField(name = "BuildTime")
    public String getBuildTime() {
        return buildTime;
    }

    @JSONField(name = "BuildTime")
    public void setBuildTime(String value) {
        this.buildTime = value;
    }

    @JSONField(name = "SerialNo")
    public String getSerialNo() {
        return serialNo;
    }

    @JSONField(name = "SerialNo")
    public void setSerialNo(String value) {
        this.serialNo = value;
    }

    @JSONField(name = "VideoInChannel")
    public int getVideoInChannel() {
        return videoInChannel;
    }

    @JSONField(name = "VideoInChannel")
    public void setVideoInChannel(int value) {
        this.videoInChannel = value;
    }
}
