// Stand-in for the device SDK's C struct SDK_SYSTEM_TIME (a calendar time; layout see config.ByteConverter).
package com.lib.sdk.struct;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class SDK_SYSTEM_TIME implements Serializable {
    public int st_0_year;
    public int st_1_month;
    public int st_2_day;
    public int st_3_wday;
    public int st_4_hour;
    public int st_5_minute;
    public int st_6_second;
    public int st_7_isdst;

    public SDK_SYSTEM_TIME() {
    }

    /**
     * The time as text: format 0 gives "yyyyMMddHHmmss" (sorts in time order and fits in file
     * names), any other format "yyyy-MM-dd HH:mm:ss".
     */
    public String getTime(int format) {
        if (format == 0) {
            return String.format("%04d%02d%02d%02d%02d%02d",
                    st_0_year, st_1_month, st_2_day, st_4_hour, st_5_minute, st_6_second);
        }
        return String.format("%04d-%02d-%02d %02d:%02d:%02d",
                st_0_year, st_1_month, st_2_day, st_4_hour, st_5_minute, st_6_second);
    }

    /** Sets every field from a date in the default time zone. */
    public void setDate(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        st_0_year = c.get(Calendar.YEAR);
        st_1_month = c.get(Calendar.MONTH) + 1;
        st_2_day = c.get(Calendar.DAY_OF_MONTH);
        st_3_wday = c.get(Calendar.DAY_OF_WEEK) - 1;
        st_4_hour = c.get(Calendar.HOUR_OF_DAY);
        st_5_minute = c.get(Calendar.MINUTE);
        st_6_second = c.get(Calendar.SECOND);
    }
}
