package com.mobile.myeye.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

/**
 * How often the user opened a device, stored per serial number; the device list sorts by it.
 */
@Table(name = "UseFrequency")
public class UseFrequency extends Model {

    @Column(name = "devSn", unique = true)
    public String devSn;

    @Column(name = "times")
    public int times;

    public UseFrequency() {
        super();
    }

    public UseFrequency(String devSn, int times) {
        super();
        this.devSn = devSn;
        this.times = times;
    }

    /** The stored record of the device, or null. */
    public static UseFrequency findByDevSn(String devSn) {
        return new Select().from(UseFrequency.class).where("devSn = ?", devSn).executeSingle();
    }
}
