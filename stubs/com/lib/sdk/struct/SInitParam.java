// Stand-in for the device SDK's C struct SInitParam (parameters of FunSDK.Init; layout see config.ByteConverter).
package com.lib.sdk.struct;

import java.io.Serializable;

public class SInitParam implements Serializable {
    public int st_0_nAppType;
    public byte[] st_1_nSource = new byte[64];
    public byte[] st_2_language = new byte[32];

    public SInitParam() {
    }
}
