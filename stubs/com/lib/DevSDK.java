// Stand-in for the device SDK (native in the real app): DevSDK's helpers for channel bit masks
// ("0x0000000F" strings in the device JSON) and default bit rates.
package com.lib;

public class DevSDK {
    /** The mask with bit channel set or cleared, as the devices write it ("0x%08X"). */
    public static String SetSelectHex(String mask, int channel, boolean select) {
        long v = parse(mask);
        if (channel >= 0 && channel < 64) {
            v = select ? v | (1L << channel) : v & ~(1L << channel);
        }
        return String.format("0x%08X", v);
    }

    /** Whether bit channel of the mask is set. */
    public static boolean IsSelectHex(String mask, int channel) {
        return channel >= 0 && channel < 64 && (parse(mask) & (1L << channel)) != 0;
    }

    /**
     * A default bit rate in kbit/s for a resolution (the index order of the device's resolution
     * names: D1, HD1, BCIF, CIF, QCIF, VGA, QVGA, SVCD, QQVGA, ND1, 650TVL, 720P, 1_3M, UXGA, 1080P,
     * WUXGA, 2_5M, 3M, 5M, 1080N, 4M, ...), the quality (1..6), frame rate and compression
     * (7 = H.265, which needs about half of H.264).
     */
    public static int GetDefaultBitRate(int compression, int resolution, int quality, int gop, int fps, int videoFormat, int devType) {
        int[] pixels = {414720, 207360, 207360, 101376, 25344, 307200, 76800, 276480, 19200, 414720, 518400,
                921600, 1228800, 1920000, 2073600, 2304000, 2592000, 3145728, 5038848, 1036800, 4194304};
        int px = resolution >= 0 && resolution < pixels.length ? pixels[resolution] : 2073600;
        int maxFps = videoFormat == 0 ? 25 : 30;
        int f = fps <= 0 ? maxFps : Math.min(fps, maxFps);
        double rate = px / 1000.0 * 0.04 * f;                      // about 0.04 bit per pixel
        rate *= 0.5 + Math.max(1, Math.min(6, quality)) / 6.0;      // quality 1..6
        if (compression == 7) rate /= 2;
        return Math.max(64, (int) Math.round(rate / 32.0) * 32);
    }

    private static long parse(String mask) {
        if (mask == null) return 0;
        String s = mask.trim();
        try {
            return s.startsWith("0x") || s.startsWith("0X") ? Long.parseLong(s.substring(2), 16) : Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
