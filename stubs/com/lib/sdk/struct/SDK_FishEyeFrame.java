// Stand-in for the device SDK's fisheye frame structs: common base of SDK_FishEyeFrameSW, -HW and -CM.
package com.lib.sdk.struct;

import java.io.Serializable;
import java.util.Arrays;

import config.ByteConverter;

public class SDK_FishEyeFrame implements Serializable {

    public SDK_FishEyeFrame() {
    }

    /** Frames are equal when they are of the same kind and hold the same values. */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        return Arrays.equals(ByteConverter.toBytes(this), ByteConverter.toBytes(o));
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(ByteConverter.toBytes(this));
    }
}
