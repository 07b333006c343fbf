// Stand-in for the device SDK's C struct PicUpdate (one picture of an app update reply; layout see config.ByteConverter).
package com.lib.sdk.struct;

import java.io.Serializable;

public class PicUpdate implements Serializable {
    public byte[] st_0_name = new byte[128];
    public byte[] st_1_url = new byte[256];

    public PicUpdate() {
    }
}
