// Stand-in for the device SDK's C struct SDK_ChannelNameConfigAll (channel titles of a device; layout see config.ByteConverter).
package com.lib.sdk.struct;

import java.io.Serializable;

public class SDK_ChannelNameConfigAll implements Serializable {
    /** One 64-byte title per channel, up to 32 channels. */
    public byte[][] st_channelTitle = new byte[32][64];

    /** Number of channels, set by the app from the reply (not part of the C struct). */
    public int nChnCount;

    public SDK_ChannelNameConfigAll() {
    }

    /** Number of channels that can be shown: nChnCount, at most the number of title slots. */
    public int getCanUsedChannelSize() {
        return Math.max(0, Math.min(nChnCount, st_channelTitle.length));
    }
}
