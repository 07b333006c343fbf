package com.mobile.myeye.entity;

import org.json.JSONObject;

/**
 * NetUse.DigitalAbility of a digital (IPC) channel: EncodeEnable tells whether the channel's
 * encoding can be set, and the capability values follow in the EncodeCapability form (in an
 * EncodeCapability object when the device nests them).
 */
public class DigitalEncodeConfigAbility extends EncodeConfigAbility {

    public DigitalEncodeConfigAbility(String configName) {
        super(configName);
    }

    public boolean isEncodeEnable() {
        return data.optBoolean("EncodeEnable");
    }

    @Override
    public JSONObject ability() {
        JSONObject nested = data.optJSONObject("EncodeCapability");
        return nested != null ? nested : data;
    }
}
