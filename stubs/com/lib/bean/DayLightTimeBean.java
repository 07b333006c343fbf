// Stand-in for the device SDK's bean: a daylight saving period worked out on the phone.
package com.lib.bean;

/**
 * Daylight saving period of a year as worked out on the phone: whether the zone uses it, and the
 * month and day (1-based) when it begins and ends.
 */
public class DayLightTimeBean {
    public boolean useDLT;
    public int year;
    public int beginMonth;
    public int beginDay;
    public int endMonth;
    public int endDay;
}
