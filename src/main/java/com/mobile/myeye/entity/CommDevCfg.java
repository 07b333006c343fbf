package com.mobile.myeye.entity;

import org.json.JSONObject;

/**
 * Consumer.CommDevCfg: common settings of consumer devices. Only the items named with
 * setItemName are taken from the reply.
 */
public class CommDevCfg extends BaseConfig {
    public String[] itemNames = new String[0];
    /** The named items found in the last reply. */
    public JSONObject items = new JSONObject();

    public CommDevCfg() {
        super("Consumer.CommDevCfg");
    }

    public void setItemName(String[] names) {
        this.itemNames = names != null ? names : new String[0];
    }

    @Override
    protected boolean onParseData(JSONObject data) {
        items = new JSONObject();
        for (String name : itemNames) {
            if (data.has(name)) {
                put(items, name, data.opt(name));
            }
        }
        return true;
    }
}
