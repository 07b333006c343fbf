package com.mobile.myeye.entity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * EncodeCapability: what the device can encode. The per-channel values are arrays indexed by
 * the channel given to onParse; masks come as hex strings.
 */
public class EncodeConfigAbility extends BaseConfig {

    public EncodeConfigAbility(String configName) {
        super(configName);
    }

    /** The object that holds the capability values. */
    public JSONObject ability() {
        return data;
    }

    public long perChannel(String key) {
        JSONArray array = ability().optJSONArray(key);
        if (array == null || array.length() == 0) {
            return 0;
        }
        int index = channel >= 0 && channel < array.length() ? channel : 0;
        return toLong(array.opt(index), 0);
    }

    public long getImageSizePerChannel() {
        return perChannel("ImageSizePerChannel");
    }

    public long getMaxEncodePowerPerChannel() {
        return perChannel("MaxEncodePowerPerChannel");
    }

    /** Sub-stream resolution masks of this channel, one per main-stream resolution index. */
    public JSONArray getExImageSizePerChannelEx() {
        JSONArray array = ability().optJSONArray("ExImageSizePerChannelEx");
        if (array == null || array.length() == 0) {
            return null;
        }
        int index = channel >= 0 && channel < array.length() ? channel : 0;
        return array.optJSONArray(index);
    }

    /** ResolutionMask of the first (main stream) EncodeInfo. */
    public long getResolutionMask() {
        return firstMask("EncodeInfo");
    }

    /** ResolutionMask of the first CombEncodeInfo. */
    public long getComb_ResolutionMask() {
        return firstMask("CombEncodeInfo");
    }

    public long firstMask(String key) {
        JSONArray array = ability().optJSONArray(key);
        JSONObject info = array == null ? null : array.optJSONObject(0);
        return info == null ? 0 : toLong(info.opt("ResolutionMask"), 0);
    }
}
