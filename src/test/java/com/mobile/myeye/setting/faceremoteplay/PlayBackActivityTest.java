/*
 * Opens PlayBackActivity directly, with year, month and day extras, after setting DeviceManager's
 * current device and channel to Front door channel 0. It checks the day's record gallery, a tap on
 * the hour ruler, playback coming back after pause and stop, and that finishing destroys the
 * screen. yesterdaysPlayback is the shared setup, and each test then idles so the day's records
 * can load.
 */
package com.mobile.myeye.setting.faceremoteplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.mobile.myeye.AppFlow;
import com.ui.controls.SquareProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;

import app.device2.DeviceManager;
import player.PlayerInfo;

/** The playback screen opened by its intent (no screen of the app opens it) on a device's channel. */
@RunWith(RobolectricTestRunner.class)
public class PlayBackActivityTest {

    /** Logs in and opens the screen on Front door's channel 0 for yesterday, as its intent says. */
    private static ActivityController<PlayBackActivity> yesterdaysPlayback() {
        android.app.Activity main = AppFlow.login();
        // The device and channel are set on the DeviceManager singleton before the screen is
        // built.
        DeviceManager.getInstance().currentDevId = "a1b2c3d4e5f60001";
        DeviceManager.getInstance().currentChannel = 0;
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        // The month comes from Calendar.MONTH and is zero-based, so March is sent as 2.
        // Subtracting a day on the 1st rolls back into the month before, and into the year before
        // if needed.
        Intent intent = new Intent(main, PlayBackActivity.class).putExtra("year", day.get(Calendar.YEAR))
                .putExtra("month", day.get(Calendar.MONTH)).putExtra("day", day.get(Calendar.DAY_OF_MONTH));
        return Robolectric.buildActivity(PlayBackActivity.class, intent).setup();
    }

    @Test
    public void theDaysRegularRecordsAreListedAndTheOneTappedPlays() {
        PlayBackActivity play = yesterdaysPlayback().get();
        AppFlow.idle(2000);
        // Regular records are checked and three of them are listed. Tapping the second must play
        // it with a non-zero handle and status 0.
        assertTrue(play.regularCheck.isChecked());
        assertEquals(3, play.fileFragment.gallery.getCount());

        AppFlow.tapItem(play.fileFragment.gallery, 1);
        AppFlow.idle(1000);
        assertNotEquals(0, ((PlayerInfo) play.player.getWndCtrl().getChnData(0)).playHandle);
        assertEquals(0, play.player.getStatus(0));
    }

    @Test
    public void playbackGoesOnWhenTheUserComesBackToTheScreen() {
        ActivityController<PlayBackActivity> screen = yesterdaysPlayback();
        PlayBackActivity play = screen.get();
        AppFlow.idle(2000);
        AppFlow.tapItem(play.fileFragment.gallery, 1);
        AppFlow.idle(1000);

        // The screen is paused and stopped, then restarted, started and resumed. The player must
        // hold a handle again and be in status 0.
        screen.pause().stop();
        AppFlow.idle(1000);
        screen.restart().start().resume();
        AppFlow.idle(1000);
        assertNotEquals(0, ((PlayerInfo) play.player.getWndCtrl().getChnData(0)).playHandle);
        assertEquals(0, play.player.getStatus(0));
    }

    @Test
    public void tappingAnHourOfTheTimelinePlaysItsFirstRecordFromItsStart() {
        PlayBackActivity play = yesterdaysPlayback().get();
        AppFlow.idle(2000);
        // The ruler's cells are hours after four empty ones: cell 16 is 12:00, whose record starts at 12:30.
        play.timeFragment.timeRecycler.scrollToPosition(16);
        AppFlow.idle(500);
        AppFlow.tap(play.timeFragment.layoutManager.findViewByPosition(16));
        AppFlow.idle(2000);
        // The hour's first record is gallery item 1, and its title shows the 12:30:00 start.
        assertEquals(1, play.fileFragment.galleryAdapter.clickedPos);
        assertEquals("12:30:00", ((SquareProgressBar) play.fileFragment.gallery.findViewWithTag(1)).titleView.getText().toString());
    }

    @Test
    public void leavingTheScreenClosesIt() {
        ActivityController<PlayBackActivity> screen = yesterdaysPlayback();
        AppFlow.idle(2000);
        // finish is called first, and the controller then drives the lifecycle to destroy.
        screen.get().finish();
        screen.pause().stop().destroy();
        assertTrue(screen.get().isDestroyed());
    }
}
