// Stand-in for the device SDK's JSON bean DEV_StorageInfo_JSON (one disk of the device's "StorageInfo", parsed with fastjson).
package com.lib.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

public class DEV_StorageInfo_JSON {
    @JSONField(name = "Partition")
    private List<DEV_Partition_JSON> partition = new ArrayList<DEV_Partition_JSON>();

    public DEV_StorageInfo_JSON() {
    }

    public List<DEV_Partition_JSON> getPartition() {
        return partition;
    }

    public void setPartition(List<DEV_Partition_JSON> partition) {
        this.partition = partition;
    }
}
