// Stand-in for the device SDK's C struct SDK_CONFIG_NET_COMMON_V2 (a device found by LAN search; layout see config.ByteConverter).
package com.lib.sdk.struct;

import java.io.Serializable;

public class SDK_CONFIG_NET_COMMON_V2 implements Serializable {
    public CONFIG_IPAddress st_01_HostIP = new CONFIG_IPAddress();
    public byte[] st_14_sSn = new byte[64];
    public int st_15_DeviceType;

    public SDK_CONFIG_NET_COMMON_V2() {
    }
}
