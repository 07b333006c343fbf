// Stand-in for the device SDK's bean (device config JSON, parsed and written with fastjson).
package com.lib.bean;

import com.alibaba.fastjson.annotation.JSONField;

/** General.Location: only VideoFormat ("PAL" or "NTSC") is used. */
public class GeneralLocation {
    private String videoFormat;

    @JSONField(name = "VideoFormat")
    public String getVideoFormat() {
        return videoFormat;
    }

    @JSONField(name = "VideoFormat")
    public void setVideoFormat(String value) {
        this.videoFormat = value;
    }
}
