// Stand-in for the device SDK's bean (device config JSON, parsed and written with fastjson).
package com.lib.bean;

import com.alibaba.fastjson.annotation.JSONField;

/** OPPTZControl for tours: Command is StartTour, StopTour, AddTour or ClearTour. */
public class OPPTZControlTourBean {
    @JSONField(name = "Command")
    public String Command;
    @JSONField(name = "Parameter")
    public Parameter Parameter = new Parameter();

    public static class Parameter {
        @JSONField(name = "Preset")
        public int Preset;
        @JSONField(name = "Tour")
        public int Tour;
        @JSONField(name = "PresetIndex")
        public int PresetIndex;
        @JSONField(name = "Step")
        public int Step;
        @JSONField(name = "TourTimes")
        public int TourTimes;
    }
}
