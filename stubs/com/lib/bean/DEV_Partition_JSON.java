// Stand-in for the device SDK's JSON bean DEV_Partition_JSON (one partition of a disk in "StorageInfo", parsed with fastjson).
package com.lib.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class DEV_Partition_JSON {
    /** Size in MB as hex text, e.g. "0x0000E8F0". */
    @JSONField(name = "TotalSpace")
    private String totalSpace;
    /** Free space in MB as hex text. */
    @JSONField(name = "RemainSpace")
    private String remainSpace;

    public DEV_Partition_JSON() {
    }

    public String getTotalSpace() {
        return totalSpace;
    }

    public void setTotalSpace(String totalSpace) {
        this.totalSpace = totalSpace;
    }

    public String getRemainSpace() {
        return remainSpace;
    }

    public void setRemainSpace(String remainSpace) {
        this.remainSpace = remainSpace;
    }
}
