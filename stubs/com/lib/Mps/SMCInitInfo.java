// Stand-in for the device SDK (native in the real app): SMCInitInfo, the push (alarm message)
// client's login, as a C struct (layout see config.ByteConverter).
package com.lib.Mps;

public class SMCInitInfo {
    public byte[] st_0_user = new byte[512];
    public byte[] st_1_password = new byte[512];
    public byte[] st_2_token = new byte[256];
    public byte[] st_5_appType = new byte[256];
}
