/*
 * Reads and sets the SmartH264 flag in the config object; a missing flag reads as false.
 */
package com.mobile.myeye.entity;

/** AVEnc.SmartH264 of one channel. */
public class H264Config extends BaseConfig {

    public H264Config(String configName) {
        super(configName);
    }

    public boolean getSmartH264() {
        return data.optBoolean("SmartH264");
    }

    public void setSmartH264(boolean enable) {
        put(data, "SmartH264", enable);
    }
}
