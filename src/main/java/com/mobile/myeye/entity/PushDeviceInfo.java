package com.mobile.myeye.entity;

import android.content.Context;

import com.lib.sdk.struct.SDBDeviceInfo;

import app.util.PreferenceStore;

/**
 * A device of the account as seen by the alarm push: its serial and device record. Whether
 * pushes are wanted for it is kept in the preference "device_push_" + serial.
 */
public class PushDeviceInfo {

    private String sn;
    private SDBDeviceInfo info;

    public PushDeviceInfo(String sn, SDBDeviceInfo info) {
        this.sn = sn;
        this.info = info;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public SDBDeviceInfo getInfo() {
        return info;
    }

    public void setInfo(SDBDeviceInfo info) {
        this.info = info;
    }

    /** Whether alarm push is switched on for this device; defValue when never set. */
    public boolean getPush(Context context, boolean defValue) {
        return PreferenceStore.getInstance(context).getBoolean("device_push_" + sn, defValue);
    }

    public void setPush(Context context, boolean push) {
        PreferenceStore.getInstance(context).putBoolean("device_push_" + sn, push);
    }

    /** One entry per serial. */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PushDeviceInfo)) {
            return false;
        }
        String other = ((PushDeviceInfo) o).sn;
        return sn == null ? other == null : sn.equals(other);
    }

    @Override
    public int hashCode() {
        return sn == null ? 0 : sn.hashCode();
    }
}
