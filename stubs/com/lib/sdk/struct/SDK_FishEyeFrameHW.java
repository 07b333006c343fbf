// Stand-in for the device SDK's C struct SDK_FishEyeFrameHW (fisheye picture dewarped by the device; layout see config.ByteConverter).
package com.lib.sdk.struct;

public class SDK_FishEyeFrameHW extends SDK_FishEyeFrame {
    public byte st_0_secene;

    public SDK_FishEyeFrameHW() {
    }
}
