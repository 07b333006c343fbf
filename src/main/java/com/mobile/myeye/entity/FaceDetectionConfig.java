package com.mobile.myeye.entity;

/** Detect.FaceDetection: only its Enable is used; the rest goes back to the device as it came. */
public class FaceDetectionConfig extends BaseConfig {

    public FaceDetectionConfig(String configName) {
        super(configName);
    }

    public boolean getEnable() {
        return data.optBoolean("Enable");
    }

    public void setEnable(boolean enable) {
        put(data, "Enable", enable);
    }
}
