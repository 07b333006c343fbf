// Stand-in for the device SDK (native in the real app): a date in the cloud's media calendar.
package com.lib.cloud;

public class SDate {
    public int st_0_year;
    public int st_1_month;
    public int st_2_day;

    /** "yyyy-MM-dd", the key the calendars use. */
    public String getDate() {
        return String.format("%04d-%02d-%02d", st_0_year, st_1_month, st_2_day);
    }
}
