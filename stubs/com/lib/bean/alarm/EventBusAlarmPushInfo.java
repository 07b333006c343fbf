// Stand-in for the device SDK's bean: the EventBus event of an alarm pushed for a device.
package com.lib.bean.alarm;

/** Posted when an alarm push arrives for a device; hasNewAlarm marks that it is not yet read. */
public class EventBusAlarmPushInfo {
    public String devId;
    public boolean hasNewAlarm;

    public EventBusAlarmPushInfo(String devId, boolean hasNewAlarm) {
        this.devId = devId;
        this.hasNewAlarm = hasNewAlarm;
    }
}
