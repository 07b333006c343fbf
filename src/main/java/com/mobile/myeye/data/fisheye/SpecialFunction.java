/*
 * Decides which devices are marked as not to be dewarped, using a fixed table of hardware and
 * firmware-version prefixes plus a list of device serials persisted as a JSON array in the app's
 * files directory. init builds the file path and loads the list synchronously.
 * checkDontDewarpDevice matches a device against the table and records its serial, and each new
 * serial rewrites the file. isDontDewarp returns true for every serial without consulting the
 * list.
 */
package com.mobile.myeye.data.fisheye;

import android.content.Context;

import app.util.FileUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SpecialFunction {
    private static SpecialFunction mInstance = null;
    /**
     * Each entry pairs a hardware prefix with a version prefix, and one hardware name can appear
     * with several versions.
     */
    public static List<DontDewarpHardware> mDontDewarpDeviceHardware = new ArrayList();
    private String mDontDewarpPath;
    private List<String> mDontDewarpDevSNList;

    public static class DontDewarpHardware {
        public String hardware;
        public String version;

        public DontDewarpHardware(String hardware, String version) {
            this.hardware = hardware;
            this.version = version;
        }
    }

    static {
        mDontDewarpDeviceHardware.add(new DontDewarpHardware("HI3518E_RA50H10L", "2017-02-15"));
        mDontDewarpDeviceHardware.add(new DontDewarpHardware("HI3518E_RA53H13", "2017-01-03"));
        mDontDewarpDeviceHardware.add(new DontDewarpHardware("HI3518EV200_RC50H20", "2017-03-02"));
        mDontDewarpDeviceHardware.add(new DontDewarpHardware("HI3518EV200_RC50H20", "2016-12-23"));
        mDontDewarpDeviceHardware.add(new DontDewarpHardware("HI3518EV200_RC50H20", "2016-11-26"));
        mDontDewarpDeviceHardware.add(new DontDewarpHardware("HI3518E_50H10L", "2016-12-14"));
        mDontDewarpDeviceHardware.add(new DontDewarpHardware("HI3518E_53H13", "2017-01-12"));
    }

    private SpecialFunction() {
        this.mDontDewarpDevSNList = null;
        this.mDontDewarpPath = null;
        this.mDontDewarpDevSNList = new ArrayList();
    }

    public static SpecialFunction getInstance() {
        if (mInstance == null) {
            mInstance = new SpecialFunction();
        }
        return mInstance;
    }

    /**
     * Appends to the existing list without clearing it, so calling init twice duplicates serials.
     * Any read or parse error is swallowed and leaves the list as it was.
     */
    private void load() {
        try {
            new FileUtils2();
            String devInfoJson = new String(FileUtils2.readBytes(this.mDontDewarpPath));
            JSONArray jsonArray = new JSONArray(devInfoJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                this.mDontDewarpDevSNList.add(jsonArray.getString(i));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Writes the full list each time; errors are swallowed.
     */
    private void save() {
        try {
            JSONArray jsonArray = new JSONArray();
            for (String key : this.mDontDewarpDevSNList) {
                jsonArray.put(key);
            }
            new FileUtils2();
            FileUtils2.writeString(this.mDontDewarpPath, jsonArray.toString());
        } catch (Exception e) {
        }
    }

    public void checkDontDewarpDevice(String hardware, String softwareVersion, String devSn) {
        if (isDontDewarpDevice(hardware, softwareVersion)) {
            putDontDewarpDeviceSN(devSn);
        }
    }

    /**
     * Must run before putDontDewarpDeviceSN, because save writes to the path set here.
     */
    public void init(Context ctx) {
        ctx = ctx.getApplicationContext();
        this.mDontDewarpPath = ctx.getFilesDir().getAbsolutePath() + File.separator + "special_dontdewarp";
        load();
    }

    public boolean isDontDewarp(String devSn) {
        return true;
    }

    public boolean isDontDewarpDevice(String hardware, String version) {
        for (DontDewarpHardware ddh : mDontDewarpDeviceHardware) {
            // Both checks are prefix matches, so hardware "HI3518E_50H10L_X" with a matching
            // version prefix counts. A null hardware or version throws NullPointerException.
            if (hardware.startsWith(ddh.hardware) && version.startsWith(ddh.version)) {
                return true;
            }
        }
        return false;
    }

    public void putDontDewarpDeviceSN(String devSn) {
        // A duplicate serial is ignored, and only a new one triggers a file write.
        if (!this.mDontDewarpDevSNList.contains(devSn)) {
            this.mDontDewarpDevSNList.add(devSn);
            save();
        }
    }
}
