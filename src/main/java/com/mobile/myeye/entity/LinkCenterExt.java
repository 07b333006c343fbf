package com.mobile.myeye.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extension of a pushed alarm (its AlarmMsg): a message text and the serial of the sub-device
 * that raised it, either at the top of the JSON or in a LinkCenterExt object.
 */
public class LinkCenterExt {
    public String msg;
    public String subSn;

    /** Reads Msg and SubSn; text that is not JSON leaves both unchanged. */
    public void parseJson(String json) {
        try {
            JSONObject root = new JSONObject(json);
            JSONObject ext = root.optJSONObject("LinkCenterExt");
            if (ext == null) {
                ext = root;
            }
            msg = ext.optString("Msg", null);
            subSn = ext.optString("SubSn", null);
        } catch (JSONException e) {
            // not an extension message
        }
    }

    public String getMsg() {
        return msg;
    }

    public String getSubSn() {
        return subSn;
    }
}
