// Stand-in for the device SDK's C struct SDBDeviceInfo (a device in the user's list; layout see config.ByteConverter).
package com.lib.sdk.struct;

import java.io.Serializable;

import config.ByteConverter;

public class SDBDeviceInfo implements Serializable, Cloneable {
    /** Serial number, or "ip:port" for devices added by address. */
    public byte[] st_0_Devmac = new byte[64];
    public byte[] st_1_Devname = new byte[128];
    public byte[] st_4_loginName = new byte[64];
    public byte[] st_5_loginPsw = new byte[64];
    public int st_6_nDMZTcpPort;
    public int st_7_nType;

    // App-side state, not part of the C struct.
    public boolean isOnline;
    public boolean isRandom;
    public int[] SupportIPCTalk;
    public int[] isSupportPeaInHumanPeds;
    private SDK_ChannelNameConfigAll channel;

    public SDBDeviceInfo() {
    }

    public String getSN() {
        return ByteConverter.bytesToString(st_0_Devmac);
    }

    public String getDeviceName() {
        return ByteConverter.bytesToString(st_1_Devname);
    }

    public SDK_ChannelNameConfigAll getChannel() {
        return channel;
    }

    public void setChannel(SDK_ChannelNameConfigAll channel) {
        this.channel = channel;
    }

    /** A copy with its own text fields, so changing them leaves this one as it is. */
    @Override
    public SDBDeviceInfo clone() {
        try {
            SDBDeviceInfo copy = (SDBDeviceInfo) super.clone();
            copy.st_0_Devmac = st_0_Devmac.clone();
            copy.st_1_Devname = st_1_Devname.clone();
            copy.st_4_loginName = st_4_loginName.clone();
            copy.st_5_loginPsw = st_5_loginPsw.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
