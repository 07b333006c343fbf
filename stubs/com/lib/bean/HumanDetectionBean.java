// Stand-in for the device SDK's bean (device config JSON, parsed and written with fastjson).
package com.lib.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Detect.HumanDetection of a channel: whether it is on, whether the track is shown, and the
 * pedestrian rules (RuleType 0 = line, 1 = area).
 */
public class HumanDetectionBean implements Serializable {
    private boolean enable;
    private boolean showTrack;
    private List<PedRule> pedRules = new ArrayList<>();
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

    @JSONField(name = "ShowTrack")
    public boolean isShowTrack() {
        return showTrack;
    }

    @JSONField(name = "ShowTrack")
    public void setShowTrack(boolean value) {
        this.showTrack = value;
    }

    @JSONField(name = "PedRule")
    public List<PedRule> getPedRules() {
        return pedRules;
    }

    @JSONField(name = "PedRule")
    public void setPedRules(List<PedRule> value) {
        this.pedRules = value;
    }

    public static class PedRule implements Serializable {
        private boolean enable;
        private int ruleType;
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

        @JSONField(name = "RuleType")
        public int getRuleType() {
            return ruleType;
        }

        @JSONField(name = "RuleType")
        public void setRuleType(int value) {
            this.ruleType = value;
        }
    }
}
