// Stand-in for ML Kit barcode scanning (not on Maven Central): finds the codes in a picture with
// ZXing core instead of the ML Kit model.
package com.google.mlkit.vision.barcode;

import android.graphics.Bitmap;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Looks for codes in a picture on a worker thread. The task ends with the codes found (an empty
 * list when there are none), or with the exception that stopped the search.
 */
public class BarcodeScanner {

    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "barcode-scan");
            t.setDaemon(true);
            return t;
        }
    });

    BarcodeScanner() {
    }

    public Task<List<Barcode>> process(final InputImage image) {
        final TaskCompletionSource<List<Barcode>> source = new TaskCompletionSource<>();
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    source.setResult(scan(image.getBitmapInternal()));
                } catch (Exception e) {
                    source.setException(e);
                }
            }
        });
        return source.getTask();
    }

    static List<Barcode> scan(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        List<Barcode> found = new ArrayList<>();
        try {
            Result result = new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
            found.add(new Barcode(result.getText(), result.getBarcodeFormat() == BarcodeFormat.QR_CODE
                    ? Barcode.FORMAT_QR_CODE : Barcode.FORMAT_UNKNOWN));
        } catch (NotFoundException e) {
            // no code in the picture: an empty list
        }
        return found;
    }
}
