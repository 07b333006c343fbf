/*
 * Switches the test phone's qualifiers to German and sends a locale-change broadcast. It checks
 * that the app's configuration becomes German, AppUtils.languageFile becomes ge.txt, and
 * WelcomeActivity is started again.
 */
package com.mobile.myeye.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.lib.FunSDK;
import com.mobile.myeye.AccountFlow;
import com.mobile.myeye.AppFlow;
import com.mobile.myeye.activity.welcome.view.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class LanguageBroadcastReceiverTest {

    @Test
    public void aLanguageChangeOfThePhoneIsAppliedAndRestartsTheAppFromItsWelcomeScreen() {
        AccountFlow.fresh();
        AppFlow.login();
        Application app = RuntimeEnvironment.getApplication();
        // Clears the activities started during login, so getNextStartedActivity returns the one
        // started because of the broadcast.
        shadowOf(app).clearNextStartedActivities();

        // The user switches the phone to German; the app follows the phone's language by default.
        RuntimeEnvironment.setQualifiers("de-rDE");
        app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        AppFlow.idle(500);

        assertEquals("de", app.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("ge.txt", AppUtils.languageFile);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("", FunSDK.GetFunStrAttr(12));
    }
}
