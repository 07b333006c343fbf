// Stand-in for the device SDK's JSON bean DEV_StatusNatInfo_JSON (the device's "Status.NatInfo", parsed with fastjson).
package com.lib.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class DEV_StatusNatInfo_JSON {
    /** e.g. "Conneted", "Connecting", "Probing", "Disenable" (as the device spells them). */
    @JSONField(name = "NatStatus")
    private String natStatus;

    public DEV_StatusNatInfo_JSON() {
    }

    public String getNatStatus() {
        return natStatus;
    }

    public void setNatStatus(String natStatus) {
        this.natStatus = natStatus;
    }
}
