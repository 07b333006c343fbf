/*
 * Tests ScanQRCodeActivity's path for reading a picked picture. A PNG is written to the app's
 * cache directory and passed to onActivityResult as the picker's answer. The main looper is then
 * pumped until the scanner finishes or shows a toast. A picture holding a QR code must come back
 * as RESULT_OK with its text under "core_result". A blank picture must show the Scan_failed toast
 * and leave the scanner open.
 */
package com.mobile.myeye.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ScanQRCodeActivityTest {

    @Test
    public void aPickedPictureWithACodeReturnsItsText() throws Exception {
        // A 200 by 200 module matrix, the same size as the bitmap it is copied into.
        BitMatrix matrix = new QRCodeWriter().encode("a1b2c3d4e5f60001", BarcodeFormat.QR_CODE, 200, 200);
        Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                // Set modules become black pixels and clear ones white, giving the decoder a plain
                // black and white code.
                picture.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "code.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the module edges survive the round trip through the file.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        ScanQRCodeActivity scan = Robolectric.buildActivity(ScanQRCodeActivity.class).setup().get();
        // The picker's answer to the request the title bar's right button sends (code 0x10).
        // The code is looked for on a worker thread; its answer comes back through the main looper.
        scan.onActivityResult(0x10, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        ShadowActivity shadow = shadowOf(scan);
        // Polls up to 200 times 50 ms, about ten seconds. The sleep gives the decoding work time
        // to run, and idling the looper runs the answer it posts.
        for (int i = 0; i < 200 && !scan.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("a1b2c3d4e5f60001", shadow.getResultIntent().getStringExtra("core_result"));
    }

    @Test
    public void aPickedPictureWithoutACodeIsAScanFailureAndTheScannerStaysOpen() throws Exception {
        Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "blank.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        ScanQRCodeActivity scan = Robolectric.buildActivity(ScanQRCodeActivity.class).setup().get();
        scan.onActivityResult(0x10, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Also stops at the first toast, because a failed scan is reported by a toast rather than
        // by finishing.
        for (int i = 0; i < 200 && !scan.isFinishing() && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("Scan_failed", ShadowToast.getTextOfLatestToast());
        // The scanner stays open after a failure so the user can try again.
        assertFalse(scan.isFinishing());
    }
}
