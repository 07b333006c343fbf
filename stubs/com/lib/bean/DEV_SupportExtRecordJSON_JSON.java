// Stand-in for the device SDK's JSON bean DEV_SupportExtRecordJSON_JSON (the device's "SupportExtRecord" ability, parsed with fastjson).
package com.lib.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class DEV_SupportExtRecordJSON_JSON {
    /** Hex text, e.g. "0x00000000" when only the main stream can be recorded. */
    @JSONField(name = "AbilityPram")
    private String abilityPram;

    public DEV_SupportExtRecordJSON_JSON() {
    }

    public String getAbilityPram() {
        return abilityPram;
    }

    public void setAbilityPram(String abilityPram) {
        this.abilityPram = abilityPram;
    }
}
