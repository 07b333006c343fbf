package com.mobile.myeye.entity;

/** NetUse.DigitalLightAbility of a digital channel: which kinds of light the camera has. */
public class DigitalLightAbility extends BaseConfig {

    public DigitalLightAbility(String configName) {
        super(configName);
    }

    public boolean isSupportCameraWhiteLight() {
        return data.optBoolean("SupportCameraWhiteLight");
    }

    public boolean isSupportDoubleLightBulb() {
        return data.optBoolean("SupportDoubleLightBulb");
    }

    public boolean isSupportMusicLightBulb() {
        return data.optBoolean("SupportMusicLightBulb");
    }
}
