package com.mobile.myeye.entity;

/**
 * A wireless peripheral (remote control, sensor...) paired with a device, as listed in the
 * device's "Consumer.AddedAlarmDev" configuration: DevID, DevName and DevType.
 */
public class RemoteDeviceInfo {

    private String mDevId;
    private String devName;
    private String devType;

    public String getmDevId() {
        return mDevId;
    }

    public void setDevId(String devId) {
        this.mDevId = devId;
    }

    public String getDevName() {
        return devName;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public String getDevType() {
        return devType;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }
}
