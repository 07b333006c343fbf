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

    /** Logs in and opens the stream screen of the device name names. */
    private static LiveVideoActivity streamOf(String name) {
        android.app.Activity main = AppFlow.login();
        Intent intent = new Intent(main, LiveVideoActivity.class).putExtra("uuid", name);
        LiveVideoActivity screen = Robolectric.buildActivity(LiveVideoActivity.class, intent).setup().get();
        AppFlow.idle(1000);
        return screen;
    }

    @Test
    public void aSnapshotAndARecordingOfTheStreamAreSaved() {
        LiveVideoActivity screen = streamOf("a1b2c3d4e5f60001");

        AppFlow.tap(screen.findViewById(R.id.btn_capture));
        AppFlow.idle(200);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Catch_image_success"));

        AppFlow.tap(screen.findViewById(R.id.btn_record));
        AppFlow.tap(screen.findViewById(R.id.btn_record));
        AppFlow.idle(200);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Record_success"));
        assertEquals(1, new File(MyEyeApplication.defaultVideoSavePath).list().length);
    }

    @Test
    public void aNameOfNoDeviceIsRefusedAndLeavesNothingToCapture() {
        LiveVideoActivity screen = streamOf("f0e1d2c3b4a50099");
        assertTrue(AccountFlow.dialogShows("EE_" + FunSDK.ERR_DEV_OFFLINE));
        AppFlow.tap(screen.findViewById(R.id.btn_capture));
        AppFlow.idle(200);
        assertEquals(0, new File(MyEyeApplication.defaultImgSavePath).list().length);
    }
}
