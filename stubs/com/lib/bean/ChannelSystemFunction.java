// Stand-in for the device SDK's bean (device config JSON, parsed and written with fastjson).
package com.lib.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * ChannelSystemFunction: the abilities of an NVR's channels. Each ability is an array with one
 * entry per channel, 1 when that channel has it, e.g. {"SupportIPCTalk":[1,0,1,1]}.
 */
public class ChannelSystemFunction {
    public static final String NAME = "ChannelSystemFunction";

    public JSONObject abilities = new JSONObject();

    /**
     * Ability keys of SystemFunction have the form "Group/Name"; a key without a group is a
     * channel ability and is answered from ChannelSystemFunction.
     */
    public static boolean isContainAbilityKey(String abilityKey) {
        return abilityKey != null && !abilityKey.isEmpty() && !abilityKey.contains("/");
    }

    public boolean parseJson(String json) {
        return onParse(json, NAME);
    }

    /** Reads the object stored under name in the reply; false when the reply has none. */
    public boolean onParse(String json, String name) {
        try {
            JSONObject root = JSON.parseObject(json);
            if (root == null) {
                return false;
            }
            JSONObject obj = root.getJSONObject(name);
            if (obj == null) {
                return false;
            }
            abilities = obj;
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** The ability's per-channel values (1 = supported), or null when the device has no such key. */
    public int[] getSupport(String abilityKey) {
        JSONArray array = abilities.getJSONArray(abilityKey);
        if (array == null) {
            return null;
        }
        int[] values = new int[array.size()];
        for (int i = 0; i < values.length; i++) {
            Object item = array.get(i);
            if (item instanceof Boolean) {
                values[i] = (Boolean) item ? 1 : 0;
            } else if (item instanceof Number) {
                values[i] = ((Number) item).intValue();
            }
        }
        return values;
    }

    public boolean isSupport(String abilityKey, int channel) {
        int[] values = getSupport(abilityKey);
        return values != null && channel >= 0 && channel < values.length && values[channel] == 1;
    }

    public int[] getSupportIPCTalk() {
        return getSupport("SupportIPCTalk");
    }

    public int[] getSupportPeaInHumanPed() {
        return getSupport("SupportPeaInHumanPed");
    }
}
