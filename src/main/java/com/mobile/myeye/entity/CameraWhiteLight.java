package com.mobile.myeye.entity;

import org.json.JSONObject;

/**
 * Camera.WhiteLight: WorkMode ("Auto", "Intelligent", "KeepOpen", "Timing", "Close"), the timing
 * period in WorkPeriod and the motion-triggered settings in MoveTrigLight (absent on lights that
 * have no intelligent mode).
 */
public class CameraWhiteLight extends BaseConfig {

    public CameraWhiteLight(String configName) {
        super(configName);
    }

    public String getWorkMode() {
        return data.optString("WorkMode");
    }

    public void setWorkMode(String mode) {
        put(data, "WorkMode", mode);
    }

    /** The MoveTrigLight object, or null when the light does not have one. */
    public JSONObject getMoveTrigLight() {
        return data.optJSONObject("MoveTrigLight");
    }

    public int getLevel() {
        return peek(data, "MoveTrigLight").optInt("Level");
    }

    public void setLevel(int level) {
        put(child(data, "MoveTrigLight"), "Level", level);
    }

    public int getDuration() {
        return peek(data, "MoveTrigLight").optInt("Duration");
    }

    public void setDuration(int duration) {
        put(child(data, "MoveTrigLight"), "Duration", duration);
    }

    public JSONObject period() {
        return peek(data, "WorkPeriod");
    }

    public JSONObject periodToSet() {
        return child(data, "WorkPeriod");
    }

    public int getSHour() {
        return period().optInt("SHour");
    }

    public void setSHour(int hour) {
        put(periodToSet(), "SHour", hour);
    }

    public int getSMinute() {
        return period().optInt("SMinute");
    }

    public void setSMinute(int minute) {
        put(periodToSet(), "SMinute", minute);
    }

    public int getEHour() {
        return period().optInt("EHour");
    }

    public void setEHour(int hour) {
        put(periodToSet(), "EHour", hour);
    }

    public int getEMinute() {
        return period().optInt("EMinute");
    }

    public void setEMinute(int minute) {
        put(periodToSet(), "EMinute", minute);
    }
}
