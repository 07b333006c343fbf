package com.mobile.myeye.entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import devconfig.SendMsgProvider;

/**
 * Base of the app's device config entities. It keeps the config object from the device reply
 * as it came, so the getters read from it, the setters write into it, and getSendMsg sends it
 * back whole (fields the app does not know stay as they were).
 */
public abstract class BaseConfig implements SendMsgProvider {
    /** Ret value of a device reply that succeeded. */
    public static final int SUCCESS = 100;

    public String configName;
    /** Name the device used in the last reply, e.g. "Detect.MotionDetect.[0]". */
    public String replyName;
    public int channel = -1;
    public JSONObject data = new JSONObject();

    public BaseConfig(String configName) {
        this.configName = configName;
        this.replyName = configName;
    }

    public int onParse(String json) {
        return onParse(json, 0);
    }

    /**
     * Parses a device reply such as {"Name":"X","Ret":100,"X":{...}}. When the config is an
     * array, the element at channel is taken (element 0 when channel is out of range).
     *
     * @return the reply's Ret (100 is success), -1 when the text is not JSON, -2 when the reply
     * holds no object for this config
     */
    public int onParse(String json, int channel) {
        this.channel = channel;
        if (json == null) {
            return -1;
        }
        try {
            JSONObject root = new JSONObject(json);
            int ret = root.optInt("Ret", SUCCESS);
            if (ret != SUCCESS) {
                return ret;
            }
            String name = root.optString("Name", configName);
            Object value = root.opt(name);
            if (value == null) {
                name = configName;
                value = root.opt(configName);
            }
            if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                int index = channel >= 0 && channel < array.length() ? channel : 0;
                value = array.opt(index);
                name = name + ".[" + index + "]";
            }
            if (!(value instanceof JSONObject)) {
                return -2;
            }
            replyName = name;
            data = (JSONObject) value;
            return onParseData(data) ? SUCCESS : -2;
        } catch (JSONException e) {
            return -1;
        }
    }

    /** Hook for subclasses that read more than data itself; returns false to reject the data. */
    protected boolean onParseData(JSONObject data) throws JSONException {
        return true;
    }

    /** The message that sets this config on the device: Name, SessionID and the config object. */
    @Override
    public String getSendMsg() {
        try {
            JSONObject root = new JSONObject();
            root.put("Name", replyName);
            root.put("SessionID", "0x00000001");
            root.put(replyName, data);
            return root.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /** The child object under key for reading; an empty, unattached object when missing. */
    protected JSONObject peek(JSONObject parent, String key) {
        JSONObject obj = parent.optJSONObject(key);
        return obj != null ? obj : new JSONObject();
    }

    /** The child object under key for writing, created (and put) when missing. */
    protected JSONObject child(JSONObject parent, String key) {
        JSONObject obj = parent.optJSONObject(key);
        if (obj == null) {
            obj = new JSONObject();
            put(parent, key, obj);
        }
        return obj;
    }

    protected static void put(JSONObject obj, String key, Object value) {
        try {
            obj.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Reads a number that the device may send as a number or as a hex string ("0x0000001F"). */
    public static long toLong(Object value, long def) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            String s = ((String) value).trim();
            try {
                if (s.startsWith("0x") || s.startsWith("0X")) {
                    return Long.parseLong(s.substring(2), 16);
                }
                return Long.parseLong(s);
            } catch (NumberFormatException e) {
                return def;
            }
        }
        return def;
    }

    /** Writes value in the form the key already has: a hex string stays a hex string. */
    protected static void putNumber(JSONObject obj, String key, long value) {
        if (obj.opt(key) instanceof String) {
            put(obj, key, String.format("0x%08X", value));
        } else {
            put(obj, key, value);
        }
    }
}
