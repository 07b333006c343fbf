// Stand-in for the device SDK: helper of its beans that read a config reply themselves.
package com.lib.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/** Reads a device reply of the form {"Name":"X","Ret":100,"X":...}. */
final class ConfigReply {
    private ConfigReply() {
    }

    /**
     * The value stored under name (or, when absent, under the reply's own Name, which may carry a
     * channel suffix such as "X.[0]"); null when the text is not JSON, Ret is not 100 or there is
     * no value.
     */
    static Object find(String json, String name) {
        if (json == null) {
            return null;
        }
        JSONObject root;
        try {
            root = JSON.parseObject(json);
        } catch (RuntimeException e) {
            return null;
        }
        if (root == null || (root.containsKey("Ret") && root.getIntValue("Ret") != 100)) {
            return null;
        }
        Object value = name != null ? root.get(name) : null;
        if (value == null && root.getString("Name") != null) {
            value = root.get(root.getString("Name"));
        }
        return value;
    }

    /** The object under name; for a list, its first element. */
    static JSONObject findObject(String json, String name) {
        Object value = find(json, name);
        if (value instanceof com.alibaba.fastjson.JSONArray) {
            com.alibaba.fastjson.JSONArray array = (com.alibaba.fastjson.JSONArray) value;
            value = array.isEmpty() ? null : array.get(0);
        }
        return value instanceof JSONObject ? (JSONObject) value : null;
    }
}
