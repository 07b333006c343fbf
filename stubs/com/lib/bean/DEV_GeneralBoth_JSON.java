// Stand-in for the device SDK's JSON bean DEV_GeneralBoth_JSON (the device's general storage setting, parsed with fastjson).
package com.lib.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class DEV_GeneralBoth_JSON {
    /** What to do when the disk is full: "OverWrite" or "StopRecord" (older devices: "1"/"0"). */
    @JSONField(name = "OverWrite")
    private String overWrite;

    public DEV_GeneralBoth_JSON() {
    }

    public String getOverWrite() {
        return overWrite;
    }

    public void setOverWrite(String overWrite) {
        this.overWrite = overWrite;
    }
}
