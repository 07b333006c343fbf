/*
 * Plain holder for one call record: device serial, alarm id, user name, whether the call was
 * answered, and the time as text. Values come from the five-argument constructor or the setters;
 * this class has no validation or persistence logic.
 */
package com.mobile.myeye.push.entity;

/**
 * 通话记录
 */
public class CallRecord {

    private String devSN;
    private String alarmID;
    private String userName;
    private boolean isAnswered;
    /**
     * Kept as a String; this class fixes no format, so any ordering by it is textual.
     */
    private String time;

    public CallRecord() {

    }

    /**
     * userName is the last argument, after time, unlike the field order; swapping two String
     * arguments compiles silently.
     */
    public CallRecord(String devSN, String alarmID, boolean isAnswered, String time, String userName) {
        this.devSN = devSN;
        this.alarmID = alarmID;
        this.isAnswered = isAnswered;
        this.time = time;
        this.userName = userName;
    }

    public String getAlarmID() {
        return this.alarmID;
    }

    public void setAlarmID(String alarmID) {
        this.alarmID = alarmID;
    }

    public String getDevSN() {
        return this.devSN;
    }

    public void setDevSN(String devSN) {
        this.devSN = devSN;
    }

    /**
     * Uses the getIs prefix rather than plain isAnswered() for the boolean getter.
     */
    public boolean getIsAnswered() {
        return this.isAnswered;
    }

    public void setIsAnswered(boolean isAnswered) {
        this.isAnswered = isAnswered;
    }

    public String getTime() {
        return this.time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUserName() {
        return this.userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

}
