package fisheye;

/**
 * How a video surface shows its picture: plain, dewarped by the app from a fisheye lens
 * (GENERAL_180VR / GENERAL_360VR), lens distortion correction, or a fisheye image the
 * renderer dewarps as given by the device (FISHEYE_180VR / FISHEYE_360VR). UNSTEED: not known yet,
 * no surface is made for it.
 */
public enum VideoMode {
    UNSTEED,
    GENERAL_VIDEO,
    GENERAL_180VR,
    GENERAL_360VR,
    GENERAL_DISTORTION,
    FISHEYE_180VR,
    FISHEYE_360VR
}
