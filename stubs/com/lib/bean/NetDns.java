// Stand-in for the device SDK's bean (device config JSON, parsed and written with fastjson).
package com.lib.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.LinkedHashMap;
import java.util.Map;

/** NetWork.NetDNS: the preferred and the spare DNS server (device hex strings). */
public class NetDns {
    private String address;
    private String spareAddress;
    /** Keys of the device config that the app does not use; kept so that a write sends them back unchanged. */
    @com.alibaba.fastjson2.annotation.JSONField(unwrapped = true)
    public Map<String, Object> extra = new LinkedHashMap<>();

    @JSONField(name = "Address")
    public String getAddress() {
        return address;
    }

    @JSONField(name = "Address")
    public void setAddress(String value) {
        this.address = value;
    }

    @JSONField(name = "SpareAddress")
    public String getSpareAddress() {
        return spareAddress;
    }

    @JSONField(name = "SpareAddress")
    public void setSpareAddress(String value) {
        this.spareAddress = value;
    }
}
