// Stand-in for the device SDK's bean (device config JSON, parsed and written with fastjson).
package com.lib.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.LinkedHashMap;
import java.util.Map;

/** fVideo.Volume of a channel: left and right output volume. */
public class DevVolumeBean {
    private int leftVolume;
    private int rightVolume;
    /** Keys of the device config that the app does not use; kept so that a write sends them back unchanged. */
    @com.alibaba.fastjson2.annotation.JSONField(unwrapped = true)
    public Map<String, Object> extra = new LinkedHashMap<>();

    @JSONField(name = "LeftVolume")
    public int getLeftVolume() {
        return leftVolume;
    }

    @JSONField(name = "LeftVolume")
    public void setLeftVolume(int value) {
        this.leftVolume = value;
    }

    @JSONField(name = "RightVolume")
    public int getRightVolume() {
        return rightVolume;
    }

    @JSONField(name = "RightVolume")
    public void setRightVolume(int value) {
        this.rightVolume = value;
    }
}
