// Stand-in for the device SDK's C struct SDK_NetWifiConfig (Wi-Fi settings sent to a device; layout see config.ByteConverter).
package com.lib.sdk.struct;

import java.io.Serializable;

public class SDK_NetWifiConfig implements Serializable {
    public boolean st_00_bEnable;
    public byte[] st_01_sSSID = new byte[36];
    public byte[] st_05_sEncrypType = new byte[32];
    public byte[] st_06_sAuth = new byte[32];
    public int st_07_nKeyType;
    public byte[] st_08_sKeys = new byte[128];

    public SDK_NetWifiConfig() {
    }
}
