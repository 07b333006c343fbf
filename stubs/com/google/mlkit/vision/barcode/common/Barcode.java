// Stand-in for ML Kit barcode scanning (not on Maven Central): finds the codes in a picture with
// ZXing core instead of the ML Kit model.
package com.google.mlkit.vision.barcode.common;

/** One code found in a picture. */
public class Barcode {

    public static final int FORMAT_UNKNOWN = -1;
    public static final int FORMAT_QR_CODE = 256;

    private final String rawValue;
    private final int format;

    public Barcode(String rawValue, int format) {
        this.rawValue = rawValue;
        this.format = format;
    }

    public String getRawValue() {
        return rawValue;
    }
}
