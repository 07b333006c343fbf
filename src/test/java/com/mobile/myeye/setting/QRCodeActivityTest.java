/*
 * Walks from Front door's settings menu to About, then taps the serial-number row to reach the QR
 * code screen. The intent's non-empty code must equal what DeviceListFlow.qrText decodes from the
 * shown bitmap, and tapping the image must finish the screen.
 */
package com.mobile.myeye.setting;

import com.mobile.myeye.AppFlow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.mobile.myeye.DeviceSettingsFlow;
import com.mobile.myeye.DeviceListFlow;
import com.mobile.myeye.device.devabout.view.DeviceAboutActivity;
import com.taba.cctvpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The device's QR code, opened from the device's About screen by its serial number. */
@RunWith(RobolectricTestRunner.class)
public class QRCodeActivityTest {

    @Test
    public void theDevicesCodeIsShownAndATapCloses() throws Exception {
        DeviceAboutActivity about = DeviceSettingsFlow.row(DeviceSettingsFlow.menu(DeviceSettingsFlow.FRONT_DOOR), R.id.lsi_dev_menu_setting_about, DeviceAboutActivity.class);
        QRCodeActivity qr = DeviceSettingsFlow.row(about, R.id.rl_dev_about_sn, QRCodeActivity.class);
        String code = qr.getIntent().getStringExtra("code");
        assertFalse(code == null || code.isEmpty());
        // The cast expects the image view to hold a BitmapDrawable.
        Bitmap shown = ((BitmapDrawable) qr.qrImageView.getDrawable()).getBitmap();
        assertEquals(code, DeviceListFlow.qrText(shown));

        AppFlow.tap(qr.qrImageView);
        assertTrue(qr.isFinishing());
    }
}
