// Stand-in for the device SDK's bean (device config JSON, parsed and written with fastjson).
package com.lib.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One channel of Detect.Analyze (the config is a list): the smart-analysis module in use
 * (ModuleType 0 = PEA lines/areas, 1 = OSC objects, 2 = AVD video diagnosis) and its rules.
 * Rule values are 0 / 1 as the device sends them.
 */
public class DetectAnalyze implements Serializable {
    private boolean enable;
    private int moduletype;
    private RuleConfig ruleconfig = new RuleConfig();
    /** Keys of the device config that the app does not use; kept so that a write sends them back unchanged. */
    @com.alibaba.fastjson2.annotation.JSONField(unwrapped = true)
    public Map<String, Object> extra = new LinkedHashMap<>();

    @JSONField(name = "Enable")
    public boolean getEnable() {
        return enable;
    }

    @JSONField(name = "Enable")
    public void setEnable(boolean value) {
        this.enable = value;
    }

    @JSONField(name = "ModuleType")
    public int getModuletype() {
        return moduletype;
    }

    @JSONField(name = "ModuleType")
    public void setModuletype(int value) {
        this.moduletype = value;
    }

    @JSONField(name = "RuleConfig")
    public RuleConfig getRuleconfig() {
        return ruleconfig;
    }

    @JSONField(name = "RuleConfig")
    public void setRuleconfig(RuleConfig value) {
        this.ruleconfig = value;
    }

    public static class RuleConfig implements Serializable {
        private PeaRule pearule = new PeaRule();
        private OscRule oscrule = new OscRule();
        private AvdRule avdrule = new AvdRule();
        /** Keys of the device config that the app does not use; kept so that a write sends them back unchanged. */
        @com.alibaba.fastjson2.annotation.JSONField(unwrapped = true)
        public Map<String, Object> extra = new LinkedHashMap<>();

        @JSONField(name = "PEARule")
        public PeaRule getPearule() {
            return pearule;
        }

        @JSONField(name = "PEARule")
        public void setPearule(PeaRule value) {
            this.pearule = value;
        }

        @JSONField(name = "OSCRule")
        public OscRule getOscrule() {
            return oscrule;
        }

        @JSONField(name = "OSCRule")
        public void setOscrule(OscRule value) {
            this.oscrule = value;
        }

        @JSONField(name = "AVDRule")
        public AvdRule getAvdrule() {
            return avdrule;
        }

        @JSONField(name = "AVDRule")
        public void setAvdrule(AvdRule value) {
            this.avdrule = value;
        }
    }

    /** Perimeter (PEA) rule: trip wires and areas. */
    public static class PeaRule implements Serializable {
        private int showtrace;
        private int showrule;
        private int showtrack;
        private int tripwireenable;
        private int perimeterenable;
        /** Keys of the device config that the app does not use; kept so that a write sends them back unchanged. */
        @com.alibaba.fastjson2.annotation.JSONField(unwrapped = true)
        public Map<String, Object> extra = new LinkedHashMap<>();

        @JSONField(name = "ShowTrace")
        public int getShowtrace() {
            return showtrace;
        }

        @JSONField(name = "ShowTrace")
        public void setShowtrace(int value) {
            this.showtrace = value;
        }

        @JSONField(name = "ShowRule")
        public int getShowrule() {
            return showrule;
        }

        @JSONField(name = "ShowRule")
        public void setShowrule(int value) {
            this.showrule = value;
        }

        @JSONField(name = "ShowTrack")
        public int getShowtrack() {
            return showtrack;
        }

        @JSONField(name = "ShowTrack")
        public void setShowtrack(int value) {
            this.showtrack = value;
        }

        @JSONField(name = "TripWireEnable")
        public int getTripwireenable() {
            return tripwireenable;
        }

        @JSONField(name = "TripWireEnable")
        public void setTripwireenable(int value) {
            this.tripwireenable = value;
        }

        @JSONField(name = "PerimeterEnable")
        public int getPerimeterenable() {
            return perimeterenable;
        }

        @JSONField(name = "PerimeterEnable")
        public void setPerimeterenable(int value) {
            this.perimeterenable = value;
        }
    }

    /** Object (OSC) rule: stolen and abandoned objects. */
    public static class OscRule implements Serializable {
        private int showtrace;
        private int showrule;
        private int showtrack;
        private int stolenenable;
        private int abandumenable;
        /** Keys of the device config that the app does not use; kept so that a write sends them back unchanged. */
        @com.alibaba.fastjson2.annotation.JSONField(unwrapped = true)
        public Map<String, Object> extra = new LinkedHashMap<>();

        @JSONField(name = "ShowTrace")
        public int getShowtrace() {
            return showtrace;
        }

        @JSONField(name = "ShowTrace")
        public void setShowtrace(int value) {
            this.showtrace = value;
        }

        @JSONField(name = "ShowRule")
        public int getShowrule() {
            return showrule;
        }

        @JSONField(name = "ShowRule")
        public void setShowrule(int value) {
            this.showrule = value;
        }

        @JSONField(name = "ShowTrack")
        public int getShowtrack() {
            return showtrack;
        }

        @JSONField(name = "ShowTrack")
        public void setShowtrack(int value) {
            this.showtrack = value;
        }

        @JSONField(name = "StolenEnable")
        public int getStolenenable() {
            return stolenenable;
        }

        @JSONField(name = "StolenEnable")
        public void setStolenenable(int value) {
            this.stolenenable = value;
        }

        @JSONField(name = "AbandumEnable")
        public int getAbandumenable() {
            return abandumenable;
        }

        @JSONField(name = "AbandumEnable")
        public void setAbandumenable(int value) {
            this.abandumenable = value;
        }
    }

    /** Video diagnosis (AVD) rule: clarity, lost signal and scene change. */
    public static class AvdRule implements Serializable {
        private int clarityenable;
        private int nosignalenable;
        private int changeenable;
        /** Keys of the device config that the app does not use; kept so that a write sends them back unchanged. */
        @com.alibaba.fastjson2.annotation.JSONField(unwrapped = true)
        public Map<String, Object> extra = new LinkedHashMap<>();

        @JSONField(name = "ClarityEnable")
        public int getClarityenable() {
            return clarityenable;
        }

        @JSONField(name = "ClarityEnable")
        public void setClarityenable(int value) {
            this.clarityenable = value;
        }

        @JSONField(name = "NoSignalEnable")
        public int getNosignalenable() {
            return nosignalenable;
        }

        @JSONField(name = "NoSignalEnable")
        public void setNosignalenable(int value) {
            this.nosignalenable = value;
        }

        @JSONField(name = "ChangeEnable")
        public int getChangeenable() {
            return changeenable;
        }

        @JSONField(name = "ChangeEnable")
        public void setChangeenable(int value) {
            this.changeenable = value;
        }
    }
}
