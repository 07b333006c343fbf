// Stand-in for the device SDK's bean (device config JSON, parsed and written with fastjson).
package com.lib.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.LinkedHashMap;
import java.util.Map;

/** One interface of NetWork.NetDHCP (the config is a list of these): whether DHCP is on. */
public class NetDhcp {
    private boolean enable;
    /** Keys of the device config that the app does not use; kept so that a write sends them back unchanged. */
    @com.alibaba.fastjson2.annotation.JSONField(unwrapped = true)
    public Map<String, Object> extra = new LinkedHashMap<>();

    @JSONField(name = "Enable")
    public boolean isEnable() {
        return enable;
    }

    @JSONField(name = "Enable")
    public void setEnable(boolean value) {
        this.enable = value;
    }
}
