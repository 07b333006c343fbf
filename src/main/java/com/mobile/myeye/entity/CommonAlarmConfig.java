package com.mobile.myeye.entity;

import org.json.JSONObject;

/**
 * An alarm config of the common form (Detect.MotionDetect, Detect.BlindDetect, Detect.LossDetect,
 * Detect.HumanDetectionDVR, Consumer.ConsSensorAlarm): Enable and Level at the top, the linked
 * actions in EventHandler.
 */
public class CommonAlarmConfig extends BaseConfig {

    public CommonAlarmConfig(String configName) {
        super(configName);
    }

    /** EventHandler for reading (empty when the device sent none). */
    public JSONObject handler() {
        return peek(data, "EventHandler");
    }

    /** EventHandler for writing. */
    public JSONObject handlerToSet() {
        return child(data, "EventHandler");
    }

    public boolean getEnable() {
        return data.optBoolean("Enable");
    }

    public void setEnable(boolean enable) {
        put(data, "Enable", enable);
    }

    public int getLevel() {
        return data.optInt("Level");
    }

    public void setLevel(int level) {
        put(data, "Level", level);
    }

    public boolean isRecord() {
        return handler().optBoolean("RecordEnable");
    }

    public void setRecord(boolean record) {
        put(handlerToSet(), "RecordEnable", record);
    }

    public boolean isSnap() {
        return handler().optBoolean("SnapEnable");
    }

    public void setSnap(boolean snap) {
        put(handlerToSet(), "SnapEnable", snap);
    }

    public boolean getMessage() {
        return handler().optBoolean("MessageEnable");
    }

    public void setMessage(boolean message) {
        put(handlerToSet(), "MessageEnable", message);
    }

    public String getRecordMask() {
        return handler().optString("RecordMask", "0x00000000");
    }

    public void setRecordMask(String mask) {
        put(handlerToSet(), "RecordMask", mask);
    }

    public String getSnapShotMask() {
        return handler().optString("SnapShotMask", "0x00000000");
    }

    public void setSnapShotMask(String mask) {
        put(handlerToSet(), "SnapShotMask", mask);
    }

    public boolean isVoiceEnable() {
        return handler().optBoolean("VoiceEnable");
    }

    public void setVoiceEnable(boolean enable) {
        put(handlerToSet(), "VoiceEnable", enable);
    }

    /** The alarm voice, or -1 when the device has none in this config. */
    public int getVoiceType() {
        return handler().optInt("VoiceType", -1);
    }

    public void setVoiceType(int type) {
        put(handlerToSet(), "VoiceType", type);
    }
}
