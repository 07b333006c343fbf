// Stand-in for the device SDK's bean (device config JSON, parsed and written with fastjson).
package com.lib.bean;

import com.alibaba.fastjson.JSONObject;

/**
 * Detect.MotionDetectIPC: the light and voice linked to motion alarms of an IPC. The object from
 * the device is kept whole, so getSendMsg sends back every key it had.
 */
public class MotionDetectIPC {
    public String name = "Detect.MotionDetectIPC";
    public JSONObject data = new JSONObject();

    public boolean onParse(String json, String name) {
        JSONObject obj = ConfigReply.findObject(json, name);
        if (obj == null) {
            return false;
        }
        this.name = name;
        data = obj;
        return true;
    }

    /** EventHandler for reading (empty when the device sent none). */
    public JSONObject handler() {
        JSONObject handler = data.getJSONObject("EventHandler");
        return handler != null ? handler : new JSONObject();
    }

    /** EventHandler for writing, created when missing. */
    public JSONObject handlerToSet() {
        JSONObject handler = data.getJSONObject("EventHandler");
        if (handler == null) {
            handler = new JSONObject(true);
            data.put("EventHandler", handler);
        }
        return handler;
    }

    public boolean isTipEnable() {
        return handler().getBooleanValue("TipEnable");
    }

    public void setTipEnable(boolean enable) {
        handlerToSet().put("TipEnable", enable);
    }

    public boolean isVoiceEnable() {
        return handler().getBooleanValue("VoiceEnable");
    }

    public void setVoiceEnable(boolean enable) {
        handlerToSet().put("VoiceEnable", enable);
    }

    public int getVoiceType() {
        return handler().getIntValue("VoiceType");
    }

    public void setVoiceType(int type) {
        handlerToSet().put("VoiceType", type);
    }

    public String getSendMsg() {
        JSONObject root = new JSONObject(true);
        root.put("Name", name);
        root.put("SessionID", "0x00000001");
        root.put(name, data);
        return root.toJSONString();
    }
}
