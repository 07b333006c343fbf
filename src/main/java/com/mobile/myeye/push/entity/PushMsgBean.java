package com.mobile.myeye.push.entity;

/**
 * One alarm push as handed over from the notification (or another push channel) to the app:
 * device serial, alarm id, alarm event ("event:extra") and alarm time.
 */
public class PushMsgBean {

    private String sn;
    private String alarmID;
    private String alarmEvent;
    private String alarmTime;

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getAlarmID() {
        return alarmID;
    }

    public void setAlarmID(String alarmID) {
        this.alarmID = alarmID;
    }

    public String getAlarmEvent() {
        return alarmEvent;
    }

    public void setAlarmEvent(String alarmEvent) {
        this.alarmEvent = alarmEvent;
    }

    public String getAlarmTime() {
        return alarmTime;
    }

    public void setAlarmTime(String alarmTime) {
        this.alarmTime = alarmTime;
    }
}
