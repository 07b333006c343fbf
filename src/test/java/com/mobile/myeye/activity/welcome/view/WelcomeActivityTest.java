/*
 * Checks where WelcomeActivity leads after launch. Without privacy agreement it goes straight to
 * LoginPageActivity; with it, it goes there only after the splash delay, passed here by moving the
 * main looper's clock 500 ms. A push intent's alarmSn and alarmId are stored in DeviceManager's
 * push message, even after the main page has been destroyed. A camera permission that is not yet
 * granted makes it request an interstitial ad first, and the login page still follows a no-fill
 * answer.
 */
package com.mobile.myeye.activity.welcome.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PermissionInfo;
import android.os.Looper;

import com.mobile.myeye.AppFlow;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.activity.LoginPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import app.device2.DeviceManager;
import app.util.AppConfig;
import app.util.PrivacyUtils;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void withoutPrivacyAgreementTheLoginPageOpensAtOnce() {
        WelcomeActivity welcome = AppFlow.launch().get();

        // The SDK is already set up by the time the welcome screen has started.
        assertTrue(MyEyeApplication.getInstance().sdkInitialized);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(LoginPageActivity.class.getName(), next.getComponent().getClassName());
        // The login page is asked to log in on its own through the is_aoto_login extra.
        assertTrue(next.getBooleanExtra("is_aoto_login", false));
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void aPushAlarmIsKeptForTheMainPageAndTheStartGoesOn() {
        PrivacyUtils.setPrivacyAgreed(RuntimeEnvironment.getApplication(), true);
        Intent push = new Intent("xm.intent.action.Push").putExtra("alarmSn", "a1b2c3d4e5f60001")
                .putExtra("alarmId", "42");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, push).setup().get();

        // The push message is stored during setup, before any delay passes.
        assertEquals("a1b2c3d4e5f60001", DeviceManager.getInstance().getPushMsg().getSn());
        assertEquals("42", DeviceManager.getInstance().getPushMsg().getAlarmID());
        // Moving the clock 500 ms runs the delayed start of the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(LoginPageActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPushAfterTheMainPageClosedIsKeptAndTheStartGoesOn() {
        com.mobile.myeye.mainpage.menu.view.MainPageActivity main = AppFlow.login();
        // The user leaves it and the system destroys it.
        main.finish();
        // finish() alone only marks the page as finishing; these calls run onPause, onStop and
        // onDestroy as the system would.
        android.app.Instrumentation system = new android.app.Instrumentation();
        system.callActivityOnPause(main);
        system.callActivityOnStop(main);
        system.callActivityOnDestroy(main);
        Intent push = new Intent("xm.intent.action.Push").putExtra("alarmSn", "a1b2c3d4e5f60001")
                .putExtra("alarmId", "43");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, push).setup().get();

        // 43 differs from the other test's 42, so the stored message must come from this push.
        assertEquals("43", DeviceManager.getInstance().getPushMsg().getAlarmID());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(LoginPageActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void beforeThePermissionsAreGrantedTheStartUpAdIsAskedForAndWithoutOneTheLoginPageOpens() {
        PrivacyUtils.setPrivacyAgreed(RuntimeEnvironment.getApplication(), true);
        // As on a phone: the camera permission is a dangerous one, not granted yet to a new user.
        PermissionInfo camera = new PermissionInfo();
        // Registered as dangerous and never granted, so the app sees a permission still missing.
        camera.name = Manifest.permission.CAMERA;
        camera.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPermissionInfo(camera);
        WelcomeActivity welcome = AppFlow.launch().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        String unit = AppConfig.getString(welcome, "GOOGLE_UNIT_INTERSTITIAL_ID");
        // The "Ads" log must show a request for the configured interstitial unit that ended with
        // no fill.
        assertTrue(ShadowLog.getLogsForTag("Ads").stream().anyMatch(l -> l.msg.equals("interstitial request for " + unit + ": no fill")));
        assertEquals(LoginPageActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void withPrivacyAgreedTheSplashWaitsForItsDelay() {
        PrivacyUtils.setPrivacyAgreed(RuntimeEnvironment.getApplication(), true);
        WelcomeActivity welcome = AppFlow.launch().get();

        // Nothing has started yet, because the splash is still waiting.
        assertNull(shadowOf(welcome).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(LoginPageActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }
}
