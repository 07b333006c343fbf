// Stand-in for the device SDK's config helper (part of the native SDK's Java layer): builds the
// JSON the devices take and reads their answers, with fastjson.
package com.lib.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A device answers {"Name": name, "Ret": 100, "SessionID": "0x..", name: value}; value is an
 * object or a list of objects. getDataObj reads value into T (or an ArrayList of T), getObj
 * returns it.
 */
public class HandleConfigData<T> {
    private Object obj;

    /** Parses the answer's value (under its "Name") as cls; false if the JSON holds none. */
    public boolean getDataObj(String json, Class<?> cls) {
        obj = null;
        if (json == null || json.isEmpty()) return false;
        try {
            JSONObject root = JSON.parseObject(json.trim());
            if (root == null) return false;
            String name = root.getString("Name");
            Object value = name != null ? root.get(name) : null;
            if (value == null) {
                // Answers without a Name: the first value that is not one of the header fields.
                for (String key : root.keySet()) {
                    if (!"Ret".equals(key) && !"SessionID".equals(key) && !"Name".equals(key)) {
                        value = root.get(key);
                        break;
                    }
                }
            }
            if (value == null) return false;
            if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                // Channel configs come as [[...]] on some devices: one level down is the list.
                if (array.size() == 1 && array.get(0) instanceof JSONArray) array = array.getJSONArray(0);
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < array.size(); i++) list.add(convert(array.get(i), cls));
                obj = list;
            } else {
                obj = convert(value, cls);
            }
            return obj != null;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static Object convert(Object value, Class<?> cls) {
        if (value == null || cls == null || cls == Object.class) return value;
        if (cls.isInstance(value)) return value;
        if (value instanceof JSONObject) return ((JSONObject) value).toJavaObject(cls);
        return JSON.parseObject(JSON.toJSONString(value), cls);
    }

    /** What the last getDataObj read (T, or an ArrayList of T for a list). */
    @SuppressWarnings("unchecked")
    public T getObj() {
        return (T) obj;
    }

    /** {"Name": name, "SessionID": sessionId, name: obj} as the devices take it. */
    public static String getSendData(String name, String sessionId, Object obj) {
        JSONObject o = new JSONObject(true);
        o.put("Name", name);
        o.put("SessionID", sessionId);
        o.put(name, obj instanceof String && isJson((String) obj) ? JSON.parse((String) obj) : obj);
        return o.toJSONString();
    }

    public static String getSendData(String name, Object obj) {
        return getSendData(name, "0x00000001", obj);
    }

    private static boolean isJson(String s) {
        String t = s.trim();
        return t.startsWith("{") || t.startsWith("[");
    }

    /** name for channel -1, else name.[channel] (the devices' per-channel config names). */
    public static String getFullName(String name, int channel) {
        return channel < 0 ? name : name + ".[" + channel + "]";
    }

    /** Whether the answer's Ret is a success code (100, or 515 "restart needed"). */
    public static boolean getDataRet(String json) {
        try {
            JSONObject root = JSON.parseObject(json);
            int ret = root.getIntValue("Ret");
            return ret == 100 || ret == 515;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** "0x0000001F" (or decimal text) as an int; 0 if it is no number. */
    public static int getIntFromHex(String hex) {
        if (hex == null) return 0;
        String s = hex.trim();
        try {
            return s.startsWith("0x") || s.startsWith("0X") ? (int) Long.parseLong(s.substring(2), 16) : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
