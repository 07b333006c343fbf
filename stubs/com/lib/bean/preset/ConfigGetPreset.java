// Stand-in for the device SDK's bean (device config JSON, parsed and written with fastjson).
package com.lib.bean.preset;

import com.alibaba.fastjson.annotation.JSONField;

/** One entry of Uart.PTZPreset (the config is a list of these). Select is the app's own mark. */
public class ConfigGetPreset {
    @JSONField(name = "Id")
    public int Id;
    /** Marked in the list by the user; not part of the device data. */
    @JSONField(serialize = false, deserialize = false)
    public boolean Select;
}
