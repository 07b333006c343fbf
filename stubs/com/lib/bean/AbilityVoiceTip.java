// Stand-in for the device SDK's bean (device config JSON, parsed and written with fastjson).
package com.lib.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Ability.VoiceTipType: the alarm voices a device can play (VoiceEnum 550 is the custom text). */
public class AbilityVoiceTip {
    public static final String NAME = "Ability.VoiceTipType";

    public List<VoiceTip> voiceTipList = new ArrayList<>();

    public boolean onParse(String json) {
        return onParse(json, NAME);
    }

    /** Reads the voice list, given either as {"VoiceTip":[...]} or as the list itself. */
    public boolean onParse(String json, String name) {
        Object value = ConfigReply.find(json, name);
        if (value instanceof JSONObject) {
            value = ((JSONObject) value).get("VoiceTip");
        }
        if (!(value instanceof JSONArray)) {
            return false;
        }
        JSONArray array = (JSONArray) value;
        voiceTipList = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            JSONObject obj = array.getJSONObject(i);
            if (obj == null) {
                continue;
            }
            VoiceTip tip = new VoiceTip();
            tip.VoiceEnum = obj.getIntValue("VoiceEnum");
            tip.VoiceText = obj.getString("VoiceText");
            voiceTipList.add(tip);
        }
        return true;
    }

    /** One voice; parcelable so that voice lists can be handed to other screens. */
    public static class VoiceTip implements Parcelable {
        public int VoiceEnum;
        public String VoiceText;
        /** The app's own mark of the chosen voice. */
        public boolean selected;

        public VoiceTip() {
        }

        protected VoiceTip(Parcel in) {
            VoiceEnum = in.readInt();
            VoiceText = in.readString();
            selected = in.readInt() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(VoiceEnum);
            dest.writeString(VoiceText);
            dest.writeInt(selected ? 1 : 0);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<VoiceTip> CREATOR = new Creator<VoiceTip>() {
            @Override
            public VoiceTip createFromParcel(Parcel in) {
                return new VoiceTip(in);
            }

            @Override
            public VoiceTip[] newArray(int size) {
                return new VoiceTip[size];
            }
        };
    }
}
