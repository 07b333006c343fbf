// Stand-in for the device SDK's bean (device config JSON, parsed and written with fastjson).
package com.lib.bean;

import com.alibaba.fastjson.annotation.JSONField;

/** OPPTZControl for presets: Command is GotoPreset, SetPreset or ClearPreset. */
public class OPPTZControlPresetBean {
    @JSONField(name = "Command")
    public String Command;
    @JSONField(name = "Parameter")
    public Parameter Parameter = new Parameter();

    public static class Parameter {
        @JSONField(name = "Channel")
        public int Channel;
        @JSONField(name = "Preset")
        public int Preset;
        @JSONField(name = "PresetName")
        public String PresetName;
    }
}
