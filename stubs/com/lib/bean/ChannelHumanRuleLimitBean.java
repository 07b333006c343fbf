// Stand-in for the device SDK's bean (device config JSON, parsed and written with fastjson).
package com.lib.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/** ChannelHumanRuleLimit of a channel: which human-detection rules it supports (read only). */
public class ChannelHumanRuleLimitBean implements Serializable {
    private boolean showTrack;
    private boolean supportLine;
    private boolean supportArea;

    @JSONField(name = "ShowTrack")
    public boolean isShowTrack() {
        return showTrack;
    }

    @JSONField(name = "ShowTrack")
    public void setShowTrack(boolean value) {
        this.showTrack = value;
    }

    @JSONField(name = "SupportLine")
    public boolean isSupportLine() {
        return supportLine;
    }

    @JSONField(name = "SupportLine")
    public void setSupportLine(boolean value) {
        this.supportLine = value;
    }

    @JSONField(name = "SupportArea")
    public boolean isSupportArea() {
        return supportArea;
    }

    @JSONField(name = "SupportArea")
    public void setSupportArea(boolean value) {
        this.supportArea = value;
    }
}
