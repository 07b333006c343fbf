package resolution;

/**
 * The device's 32 resolutions, index = bit in the encode capability masks: the name the device
 * config uses, the name shown, and the pixel count used as the encoding power cost (the same
 * table the encode settings screen keeps).
 */
public class ResolutionTable {
    public static final String[] resolutions = {"D1", "HD1", "BCIF", "CIF", "QCIF", "VGA", "QVGA", "SVCD", "QQVGA", "ND1",
            "650TVL", "720P", "1_3M", "UXGA", "1080P", "WUXGA", "2_5M", "3M", "5M", "1080N", "4M", "6M", "8M", "12M", "4K",
            "720N", "WSVGA", "NHD", "3M_N", "4M_N", "5M_N", "4K_N"};

    public static final String[] names = {"D1", "HD1", "BCIF", "CIF", "QCIF", "VGA", "QVGA", "SVCD", "QQVGA", "ND1", "960H",
            "720P", "960", "UXGA ", "1080P", "WUXGA", "2_5M", "3M", "5M", "1080N", "4M", "6M", "8M", "12M", "4K", "720N",
            "WSVGA", "NHD", "3M_N", "4M_N", "5M_N", "4K_N"};

    /** Pixels per frame, e.g. 720P (bit 11) is 1280 x 720 = 921600. */
    public static final int[] powerCosts = {405504, 202752, 202752, 101376, 25344, 307200, 76800, 230400, 20480, 46080,
            534528, 921600, 1228800, 1920000, 2073600, 2304000, 2635776, 3145728, 4915200, 1019520, 3686400, 6291456,
            7990272, 12000000, 8294400, 460800, 589824, 230400, 1572864, 1843200, 2457600, 4147200};

    /**
     * Index of a device resolution name, -1 for an unknown one.
     */
    public static int toIndex(String resolution) {
        for (int i = 0; i < resolutions.length; i++) {
            if (resolutions[i].equals(resolution)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Device resolution name of an index; an index outside the table gives "D1".
     */
    public static String toResolution(int index) {
        return index >= 0 && index < resolutions.length ? resolutions[index] : resolutions[0];
    }
}
