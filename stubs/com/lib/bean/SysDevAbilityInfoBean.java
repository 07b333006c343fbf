// Stand-in for the device SDK's bean: a request for device abilities to the ability server.
package com.lib.bean;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Request to the ability server for some abilities of one device (e.g. "dev.pass.security";
 * several are separated by commas).
 */
public class SysDevAbilityInfoBean {
    public String devId;

    public SysDevAbilityInfoBean(String devId) {
        this.devId = devId;
    }

    public String getSendJson(Context context, String abilities) {
        JSONArray caps = new JSONArray();
        if (abilities != null) {
            for (String name : abilities.split(",")) {
                if (!name.trim().isEmpty()) {
                    caps.add(name.trim());
                }
            }
        }
        JSONObject json = new JSONObject(true);
        json.put("sn", devId);
        json.put("caps", caps);
        json.put("appType", context.getPackageName());
        return json.toJSONString();
    }
}
