// Stand-in for the device SDK's bean (device config JSON, parsed and written with fastjson).
package com.lib.bean;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * NetUse.DigitalHumanAbility: the human-detection abilities of a digital (IPC) channel. Read for
 * one channel with onParse, or for all channels with onParseArray and getDigitalHumanAbilityList.
 */
public class DigitalHumanAbility implements Serializable {
    public boolean humanDection;
    public boolean supportAlarmLinkLight;
    public boolean supportAlarmVoiceTips;
    public boolean supportAlarmVoiceTipsType;
    public List<DigitalHumanAbility> digitalHumanAbilityList = new ArrayList<>();

    public boolean onParse(String json, String name) {
        JSONObject obj = ConfigReply.findObject(json, name);
        if (obj == null) {
            return false;
        }
        read(obj);
        return true;
    }

    /** Reads the list of all channels (one entry per channel, in channel order). */
    public boolean onParseArray(String json, String name) {
        Object value = ConfigReply.find(json, name);
        if (!(value instanceof JSONArray)) {
            return false;
        }
        JSONArray array = (JSONArray) value;
        digitalHumanAbilityList = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            DigitalHumanAbility item = new DigitalHumanAbility();
            JSONObject obj = array.getJSONObject(i);
            if (obj != null) {
                item.read(obj);
            }
            digitalHumanAbilityList.add(item);
        }
        return true;
    }

    public void read(JSONObject obj) {
        humanDection = obj.getBooleanValue("HumanDection");
        supportAlarmLinkLight = obj.getBooleanValue("SupportAlarmLinkLight");
        supportAlarmVoiceTips = obj.getBooleanValue("SupportAlarmVoiceTips");
        supportAlarmVoiceTipsType = obj.getBooleanValue("SupportAlarmVoiceTipsType");
    }

    public List<DigitalHumanAbility> getDigitalHumanAbilityList() {
        return digitalHumanAbilityList;
    }

    public boolean isHumanDection() {
        return humanDection;
    }

    public boolean isSupportAlarmLinkLight() {
        return supportAlarmLinkLight;
    }

    public boolean isSupportAlarmVoiceTips() {
        return supportAlarmVoiceTips;
    }

    public boolean isSupportAlarmVoiceTipsType() {
        return supportAlarmVoiceTipsType;
    }
}
