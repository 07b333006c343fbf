/*
 * Implements processData for the scanner. One MultiFormatReader, set up once in the constructor
 * for QR codes only, reads the luma plane of a preview frame. It tries the frame first as
 * delivered, then turned by rotate. Frames reach it one at a time from the single decode thread of
 * QRCodeView, so the reader is never used by two frames at once.
 */
package com.mobile.myeye.qrcode.zxing;

import android.content.Context;
import android.util.AttributeSet;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * The QR scanner view that decodes the camera's preview frames with ZXing core. A frame is tried
 * as it comes and, since the back camera delivers portrait frames turned a quarter, turned back
 * once more.
 */
public class ZXingView extends QRCodeView {

    private final MultiFormatReader reader = new MultiFormatReader();

    public ZXingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZXingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        reader.setHints(hints);
    }

    @Override
    protected String processData(byte[] data, int width, int height) {
        String text = decode(data, width, height);
        if (text == null) {
            // The turned frame is height pixels wide and width pixels tall, so the sizes swap.
            text = decode(rotate(data, width, height), height, width);
        }
        return text;
    }

    private String decode(byte[] data, int width, int height) {
        // The luma plane alone takes the first width * height bytes of the NV21 buffer; a shorter
        // array is treated as no result.
        if (data == null || data.length < width * height) {
            return null;
        }
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            // Reset runs after each attempt, found or not, so no reader state from one frame
            // carries into the next.
            reader.reset();
        }
    }

    /** Turns the luma plane of a frame a quarter clockwise. */
    private static byte[] rotate(byte[] data, int width, int height) {
        // Only the luma plane is copied, since the luminance source reads nothing else.
        byte[] out = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row y becomes column height-1-y. In a 4 x 2 frame the top-left pixel lands at
                // index 1 of the 2-wide output, its top-right corner.
                out[x * height + height - 1 - y] = data[y * width + x];
            }
        }
        return out;
    }
}
