// Stand-in for the device SDK's bean (device config JSON, parsed and written with fastjson).
package com.lib.bean;

import com.alibaba.fastjson.annotation.JSONField;

/** OPMultiChannelSplit: asks the device for one picture split into SplitWinType windows showing SplitChannel. */
public class OPMultiChannelSplit {
    private int splitWinType;
    private int channelNumber;
    private int[] splitChannel = new int[0];

    @JSONField(name = "SplitWinType")
    public int getSplitWinType() {
        return splitWinType;
    }

    @JSONField(name = "SplitWinType")
    public void setSplitWinType(int splitWinType) {
        this.splitWinType = splitWinType;
    }

    @JSONField(name = "ChannelNumber")
    public int getChannelNumber() {
        return channelNumber;
    }

    @JSONField(name = "ChannelNumber")
    public void setChannelNumber(int channelNumber) {
        this.channelNumber = channelNumber;
    }

    @JSONField(name = "SplitChannel")
    public int[] getSplitChannel() {
        return splitChannel;
    }

    @JSONField(name = "SplitChannel")
    public void setSplitChannel(int[] splitChannel) {
        this.splitChannel = splitChannel;
    }
}
