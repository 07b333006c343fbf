package com.mobile.myeye.entity;

/**
 * One line of the SDK log as shown in the log viewer, with the phone and app it came from.
 */
public class Logging {

    public String date;
    public String mobile;
    public String versionName;
    public int androidVsrsion;
    public String log;

    public Logging(String date, String mobile, String versionName, int androidVsrsion, String log) {
        this.date = date;
        this.mobile = mobile;
        this.versionName = versionName;
        this.androidVsrsion = androidVsrsion;
        this.log = log;
    }

    public String getDate() {
        return date;
    }

    public String getMobile() {
        return mobile;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getAndroidVsrsion() {
        return androidVsrsion;
    }

    @Override
    public String toString() {
        return date + " " + mobile + " Android " + androidVsrsion + " " + versionName + ": " + log;
    }

    public String getLog() {
        return log;
    }
}
