package com.mobile.myeye.entity;

/** SystemFunction read for the encode screen: only EncodeFunction.SmartH264 is used. */
public class SystemFunctionAbility extends BaseConfig {

    public SystemFunctionAbility(String configName) {
        super(configName);
    }

    public boolean getSmartH264() {
        return peek(data, "EncodeFunction").optBoolean("SmartH264");
    }
}
