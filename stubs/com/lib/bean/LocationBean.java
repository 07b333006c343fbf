// Stand-in for the device SDK's bean (device config JSON, parsed and written with fastjson).
package com.lib.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.LinkedHashMap;
import java.util.Map;

/** General.Location: the daylight saving rule ("On" / "Off") with its start and end dates. */
public class LocationBean {
    private String dSTRule;
    private DSTimeBean dSTStart;
    private DSTimeBean dSTEnd;
    /** Keys of the device config that the app does not use; kept so that a write sends them back unchanged. */
    @com.alibaba.fastjson2.annotation.JSONField(unwrapped = true)
    public Map<String, Object> extra = new LinkedHashMap<>();

    @JSONField(name = "DSTRule")
    public String getdSTRule() {
        return dSTRule;
    }

    @JSONField(name = "DSTRule")
    public void setdSTRule(String value) {
        this.dSTRule = value;
    }

    @JSONField(name = "DSTStart")
    public DSTimeBean getdSTStart() {
        return dSTStart;
    }

    @JSONField(name = "DSTStart")
    public void setdSTStart(DSTimeBean value) {
        this.dSTStart = value;
    }

    @JSONField(name = "DSTEnd")
    public DSTimeBean getdSTEnd() {
        return dSTEnd;
    }

    @JSONField(name = "DSTEnd")
    public void setdSTEnd(DSTimeBean value) {
        this.dSTEnd = value;
    }
}
