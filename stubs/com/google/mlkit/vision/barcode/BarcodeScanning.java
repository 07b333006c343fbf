// Stand-in for ML Kit barcode scanning (not on Maven Central): finds the codes in a picture with
// ZXing core instead of the ML Kit model.
package com.google.mlkit.vision.barcode;

/** Hands out the barcode scanner. */
public final class BarcodeScanning {

    private BarcodeScanning() {
    }

    public static BarcodeScanner getClient() {
        return new BarcodeScanner();
    }
}
