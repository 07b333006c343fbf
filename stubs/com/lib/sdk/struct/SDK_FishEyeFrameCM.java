// Stand-in for the device SDK's C struct SDK_FishEyeFrameCM (marks a picture that needs distortion correction).
package com.lib.sdk.struct;

public class SDK_FishEyeFrameCM extends SDK_FishEyeFrame {

    public SDK_FishEyeFrameCM() {
    }
}
