package com.mobile.myeye.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lib.FunSDK;
import com.mobile.myeye.AccountFlow;
import com.mobile.myeye.AppFlow;
import com.mobile.myeye.MyEyeApplication;
import com.taba.cctvpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The stream screen for one device, opened with the "uuid" extra its code reads (no screen of
 * the app opens it): snapshot and recording are saved; a name of no device is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveVideoActivityTest {

    @Test
    public void aSnapshotAndARecordingOfTheStreamAreSaved() {
        android.app.Activity main = AppFlow.login();
        Intent intent = new Intent(main, LiveVideoActivity.class).putExtra("uuid", "a1b2c3d4e5f60001");
        LiveVideoActivity screen = Robolectric.buildActivity(LiveVideoActivity.class, intent).setup().get();
        AppFlow.idle(1000);

        screen.findViewById(R.id.btn_capture).performClick();
        AppFlow.idle(200);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Catch_image_success"));

        screen.findViewById(R.id.btn_record).performClick();
        screen.findViewById(R.id.btn_record).performClick();
        AppFlow.idle(200);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Record_success"));
        assertEquals(1, new File(MyEyeApplication.defaultVideoSavePath).list().length);
    }

    @Test
    public void aNameOfNoDeviceIsRefused() {
        android.app.Activity main = AppFlow.login();
        Intent intent = new Intent(main, LiveVideoActivity.class).putExtra("uuid", "f0e1d2c3b4a50099");
        Robolectric.buildActivity(LiveVideoActivity.class, intent).setup();
        AppFlow.idle(1000);
        assertTrue(AccountFlow.dialogShows("EE_" + FunSDK.ERR_DEV_OFFLINE));
    }

    @Test
    public void aCaptureAfterARefusedPlaySavesNothing() {
        android.app.Activity main = AppFlow.login();
        Intent intent = new Intent(main, LiveVideoActivity.class).putExtra("uuid", "f0e1d2c3b4a50099");
        LiveVideoActivity screen = Robolectric.buildActivity(LiveVideoActivity.class, intent).setup().get();
        AppFlow.idle(1000);
        screen.findViewById(R.id.btn_capture).performClick();
        AppFlow.idle(200);
        assertEquals(0, new File(MyEyeApplication.defaultImgSavePath).list().length);
    }
}
