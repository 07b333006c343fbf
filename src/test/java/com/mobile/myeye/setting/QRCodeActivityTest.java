package com.mobile.myeye.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lib.FunSDK;
import com.mobile.myeye.AppFlow;
import com.mobile.myeye.DeviceFlow9;
import com.taba.cctvpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The device's QR code screen, as the device about screen opens it with the device's code. */
@RunWith(RobolectricTestRunner.class)
public class QRCodeActivityTest {

    private static QRCodeActivity open(String code) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QRCodeActivity.class).putExtra("code", code);
        return Robolectric.buildActivity(QRCodeActivity.class, intent).setup().get();
    }

    @Test
    public void theCodeShownReadsBackAsTheDevicesCodeAndATapCloses() throws Exception {
        AppFlow.login();
        String code = FunSDK.EncDevInfo(DeviceFlow9.FRONT_DOOR, "admin", "", 0);
        QRCodeActivity screen = open(code);
        ImageView image = screen.findViewById(R.id.iv_qrcode);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[shown.getWidth() * shown.getHeight()];
        shown.getPixels(pixels, 0, shown.getWidth(), 0, 0, shown.getWidth(), shown.getHeight());
        BinaryBitmap read = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(shown.getWidth(), shown.getHeight(), pixels)));
        java.util.Map<com.google.zxing.DecodeHintType, Object> hints = new java.util.EnumMap<>(com.google.zxing.DecodeHintType.class);
        hints.put(com.google.zxing.DecodeHintType.PURE_BARCODE, Boolean.TRUE);
        assertEquals(code, new QRCodeReader().decode(read, hints).getText());

        image.performClick();
        assertTrue(screen.isFinishing());
    }
}
