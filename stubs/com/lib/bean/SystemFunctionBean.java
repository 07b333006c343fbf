// Stand-in for the device SDK's bean (device config JSON, parsed and written with fastjson).
package com.lib.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * SystemFunction: the device's abilities, grouped as in the device JSON. Each group is a public
 * field of a nested class of the same name, whose public boolean fields are the abilities; the
 * app's AbilityManager looks them up by name ("OtherFunction/SupportExtPlayBack"). An ability
 * the device does not report stays false.
 */
public class SystemFunctionBean {
    @JSONField(name = "AlarmFunction")
    public AlarmFunction AlarmFunction = new AlarmFunction();
    @JSONField(name = "EncodeFunction")
    public EncodeFunction EncodeFunction = new EncodeFunction();
    @JSONField(name = "NetServerFunction")
    public NetServerFunction NetServerFunction = new NetServerFunction();
    @JSONField(name = "OtherFunction")
    public OtherFunction OtherFunction = new OtherFunction();

    /** Name under which the SystemFunction of channel chn comes when read through the NVR. */
    public static String getByPassJsonName(int chn) {
        return "bypass@SystemFunction.[" + chn + "]";
    }

    public static class AlarmFunction {
        @JSONField(name = "Consumer433Alarm")
        public boolean Consumer433Alarm;
        @JSONField(name = "HumanDectionNVRNew")
        public boolean HumanDectionNVRNew;
        @JSONField(name = "PEAInHumanPed")
        public boolean PEAInHumanPed;
    }

    public static class EncodeFunction {
        @JSONField(name = "MultiChannel")
        public boolean MultiChannel;
    }

    public static class NetServerFunction {
        @JSONField(name = "NetWifi")
        public boolean NetWifi;
    }

    public static class OtherFunction {
        @JSONField(name = "SupportAlarmVoiceTipsType")
        public boolean SupportAlarmVoiceTipsType;
        @JSONField(name = "SupportConsumerPtzMirrorDirect")
        public boolean SupportConsumerPtzMirrorDirect;
        @JSONField(name = "SupportDigitalEncode")
        public boolean SupportDigitalEncode;
        @JSONField(name = "SupportExtPlayBack")
        public boolean SupportExtPlayBack;
        @JSONField(name = "SupportTraditionalPtzNormalDirect")
        public boolean SupportTraditionalPtzNormalDirect;
    }
}
