// Stand-in for the device SDK's bean (device config JSON, parsed and written with fastjson).
package com.lib.bean;

import com.alibaba.fastjson.annotation.JSONField;

/** System.TimeZone: the zone as minutes from UTC, and whether the user chose it first. */
public class TimeZoneBean {
    @JSONField(name = "timeMin")
    public int timeMin;
    @JSONField(name = "FirstUserTimeZone")
    public int FirstUserTimeZone;
}
