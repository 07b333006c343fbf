/*
 * Robolectric tests of the main page that AppFlow.login returns, with each test logging in on its
 * own. Tab taps change which fragment is visible. Two Back presses either finish the activity or,
 * when a download is recorded as pending, stop at a dialog.
 */
package com.mobile.myeye.mainpage.menu.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.mobile.myeye.AppFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The main page after login: its four tabs, and Back twice to leave the app. */
@RunWith(RobolectricTestRunner.class)
public class MainPageTest {

    @Test
    public void eachTabShowsItsPageAlone() {
        MainPageActivity main = AppFlow.login();
        assertTrue(main.deviceListFragment.isVisible());

        // After each tab tap the page is idled so the tab switch completes before visibility is
        // checked; the previous tab's fragment must then be hidden.
        AppFlow.tap(main.alarmTab);
        AppFlow.idle(500);
        assertTrue(main.alarmInfoFragment.isVisible());
        assertFalse(main.deviceListFragment.isVisible());

        AppFlow.tap(main.localMediaTab);
        AppFlow.idle(500);
        assertTrue(main.localMediaFragment.isVisible());
        assertFalse(main.alarmInfoFragment.isVisible());

        AppFlow.tap(main.personalCenterTab);
        AppFlow.idle(500);
        assertTrue(main.personalCenterFragment.isVisible());
        assertFalse(main.localMediaFragment.isVisible());

        AppFlow.tap(main.deviceTab);
        AppFlow.idle(500);
        assertTrue(main.deviceListFragment.isVisible());
        assertFalse(main.personalCenterFragment.isVisible());
    }

    @Test
    public void backTwiceLeavesTheApp() throws InterruptedException {
        MainPageActivity main = AppFlow.login();
        main.onBackPressed();
        // The first Back only shows this toast and keeps the activity; the second one finishes it.
        assertEquals("Press_again_exit", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        Thread.sleep(200); // leaving signs out of the SDK on a thread of its own; let it end before the next test
    }

    @Test
    public void backTwiceWhileDownloadingAsksFirstAndCancelStays() {
        MainPageActivity main = AppFlow.login();
        // The download service's count of the downloads it holds.
        main.getSharedPreferences("test", Context.MODE_PRIVATE).edit().putInt("Downloading", 1).commit();
        // With one download recorded, the second Back asks for confirmation instead of finishing,
        // and Cancel leaves the page open.
        main.onBackPressed();
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertTrue(AppFlow.clickDialogButton("Cancel"));
        assertFalse(main.isFinishing());
    }
}
