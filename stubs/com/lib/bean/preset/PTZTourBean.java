// Stand-in for the device SDK's bean (device config JSON, parsed and written with fastjson).
package com.lib.bean.preset;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

/** One tour of Uart.PTZTour (the config is a list of these): its id and its presets in order. */
public class PTZTourBean {
    @JSONField(name = "Id")
    public int Id;
    @JSONField(name = "Tour")
    public List<TourPreset> Tour = new ArrayList<>();

    /** A preset in a tour. */
    public static class TourPreset {
        @JSONField(name = "Id")
        public int Id;
    }
}
