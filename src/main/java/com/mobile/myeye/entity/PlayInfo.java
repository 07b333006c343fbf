package com.mobile.myeye.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One channel to play: the device serial (devId) and the channel number on it. Passed between
 * screens in bundles, so it is Parcelable.
 */
public class PlayInfo implements Parcelable {

    private int channel;
    private String devId;

    public PlayInfo(int channel, String devId) {
        this.channel = channel;
        this.devId = devId;
    }

    protected PlayInfo(Parcel in) {
        channel = in.readInt();
        devId = in.readString();
    }

    public static final Creator<PlayInfo> CREATOR = new Creator<PlayInfo>() {
        @Override
        public PlayInfo createFromParcel(Parcel in) {
            return new PlayInfo(in);
        }

        @Override
        public PlayInfo[] newArray(int size) {
            return new PlayInfo[size];
        }
    };

    public int getChannel() {
        return channel;
    }

    public String getDevId() {
        return devId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(channel);
        dest.writeString(devId);
    }
}
