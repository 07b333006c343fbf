// Stand-in for the device SDK (native in the real app): chooses hardware or software video decoding.
package com.lib.decoder;

public class DecoderManaer {
    private static boolean hardDecode;

    public static void SetEnableHDec(boolean enable) {
        hardDecode = enable;
    }

}
