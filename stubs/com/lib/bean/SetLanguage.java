// Stand-in for the device SDK's bean (device config JSON, parsed and written with fastjson).
package com.lib.bean;

import com.alibaba.fastjson.annotation.JSONField;

/** SetLanguage: tells the device the app's language (e.g. for its security questions). */
public class SetLanguage {
    private String language;

    @JSONField(name = "Language")
    public String getLanguage() {
        return language;
    }

    @JSONField(name = "Language")
    public void setLanguage(String language) {
        this.language = language;
    }
}
