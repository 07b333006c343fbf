// Stand-in for the device SDK (native in the real app): the days of a month that have cloud
// media, as a C struct (layout see config.ByteConverter).
package com.lib.cloud;

public class MediaDates {
    public int st_3_nItemCount;
    public SDate[] st_4_date = new SDate[31];

    public MediaDates() {
        for (int i = 0; i < st_4_date.length; i++) st_4_date[i] = new SDate();
    }
}
