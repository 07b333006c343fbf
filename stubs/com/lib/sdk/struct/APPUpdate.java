// Stand-in for the device SDK's C struct APPUpdate (head of an app update reply, followed by PicUpdate records; layout see config.ByteConverter).
package com.lib.sdk.struct;

import java.io.Serializable;

public class APPUpdate implements Serializable {
    public byte[] st_0_version = new byte[64];
    public byte[] st_1_url = new byte[256];

    public APPUpdate() {
    }
}
