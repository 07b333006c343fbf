// Stand-in for the device SDK's bean (device config JSON, parsed and written with fastjson).
package com.lib.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.LinkedHashMap;
import java.util.Map;

/** A date of General.Location's daylight saving rule (DSTStart / DSTEnd). */
public class DSTimeBean {
    private int year;
    private int month;
    private int day;
    /** Keys of the device config that the app does not use; kept so that a write sends them back unchanged. */
    @com.alibaba.fastjson2.annotation.JSONField(unwrapped = true)
    public Map<String, Object> extra = new LinkedHashMap<>();

    @JSONField(name = "Year")
    public int getYear() {
        return year;
    }

    @JSONField(name = "Year")
    public void setYear(int value) {
        this.year = value;
    }

    @JSONField(name = "Month")
    public int getMonth() {
        return month;
    }

    @JSONField(name = "Month")
    public void setMonth(int value) {
        this.month = value;
    }

    @JSONField(name = "Day")
    public int getDay() {
        return day;
    }

    @JSONField(name = "Day")
    public void setDay(int value) {
        this.day = value;
    }
}
