// Stand-in for the device SDK's bean (device config JSON, parsed and written with fastjson).
package com.lib.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.LinkedHashMap;
import java.util.Map;

/** NetWork.NetCommon: the wired network settings. Addresses are the device's hex strings. */
public class NetCommon {
    private String hostIp;
    private String gateWay;
    private String subMask;
    private String mac;
    /** Keys of the device config that the app does not use; kept so that a write sends them back unchanged. */
    @com.alibaba.fastjson2.annotation.JSONField(unwrapped = true)
    public Map<String, Object> extra = new LinkedHashMap<>();

    @JSONField(name = "HostIP")
    public String getHostIp() {
        return hostIp;
    }

    @JSONField(name = "HostIP")
    public void setHostIp(String value) {
        this.hostIp = value;
    }

    @JSONField(name = "GateWay")
    public String getGateWay() {
        return gateWay;
    }

    @JSONField(name = "GateWay")
    public void setGateWay(String value) {
        this.gateWay = value;
    }

    @JSONField(name = "Submask")
    public String getSubMask() {
        return subMask;
    }

    @JSONField(name = "Submask")
    public void setSubMask(String value) {
        this.subMask = value;
    }

    @JSONField(name = "MAC")
    public String getMAC() {
        return mac;
    }

    @JSONField(name = "MAC")
    public void setMAC(String value) {
        this.mac = value;
    }
}
