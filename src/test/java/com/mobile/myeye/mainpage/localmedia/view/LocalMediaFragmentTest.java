/*
 * Robolectric tests of the main page's local media tab, filled by a snapshot and a five-second
 * recording made in the front door's live view. mediaAfterLiveView makes both, drains the main
 * page's record of started activities and opens the tab; item lays the photo or video grid out at
 * a fixed size so its item views exist and can be tapped. The tests share a picture through
 * FileProvider, open a picture and a recording in their viewers, delete a selected recording, and
 * check that a recording played to its end does not play again once the viewer is paused.
 */
package com.mobile.myeye.mainpage.localmedia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.mobile.myeye.AppFlow;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.activity.LocalImageShowActivity;
import com.mobile.myeye.activity.LocalVideoActivity;
import com.mobile.myeye.mainpage.menu.view.MainPageActivity;
import com.mobile.myeye.monitor.view.LiveFlow;
import com.mobile.myeye.monitor.view.MonitorActivity;
import com.taba.cctvpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import player.PlayerInfo;

/** The local media tab with what the live view saved: share, and the picture and video viewers. */
@RunWith(RobolectricTestRunner.class)
public class LocalMediaFragmentTest {

    /** Takes a snapshot and a five-second recording in the live view, then opens the media tab. */
    private static LocalMediaFragment mediaAfterLiveView() {
        MonitorActivity live = LiveFlow.openLive("a1b2c3d4e5f60001", 0);
        // A snapshot, then the first tap of record starts the recording.
        AppFlow.tap(live.findViewById(R.id.btn_capture));
        AppFlow.tap(live.findViewById(R.id.btn_record));
        AppFlow.idle(5000);
        // The player times the recording by the wall clock, which idling does not move.
        ((PlayerInfo) live.players[0].getWndCtrl().getChnData(0)).recordStartTime -= 5000;
        // The second tap stops it, now five seconds long.
        AppFlow.tap(live.findViewById(R.id.btn_record));
        AppFlow.idle(500);
        MainPageActivity main = LiveFlow.main;
        // Empties the main page's queue of started activities, so a later read of that queue sees
        // only new starts.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the live view the main page started
        }
        AppFlow.tap(main.findViewById(R.id.bc_main_activity_local_media));
        AppFlow.idle(500);
        // The fragment the main page holds for the tab.
        return main.localMediaFragment;
    }

    /** The grid's item views, laid out as the screen would (the pager gets no height here). */
    private static View item(RecyclerView grid, int position) {
        // Measured and laid out at 1080 by 1500 so the grid creates its item views; getChildAt
        // counts laid-out children, so index 1 is the second view on screen.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1500);
        return grid.getChildAt(position);
    }

    @Test
    public void aSelectedPictureIsSharedThroughTheFileProvider() throws Exception {
        // FileProvider keeps the folders of the first run that used it; each run has its own.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        LocalMediaFragment media = mediaAfterLiveView();
        // Page 1 of the pager shows the pictures.
        media.mediaPager.setCurrentItem(1);
        AppFlow.idle(200);
        // A long click starts selection, and the tap then selects the picture.
        AppFlow.shown(item(media.photoRecycler, 1)).performLongClick();
        AppFlow.tap(item(media.photoRecycler, 1));
        AppFlow.tap(media.attachedActivity.findViewById(R.id.edit_share));

        // Sharing starts a chooser whose EXTRA_INTENT is the send intent holding the file's Uri.
        Intent chooser = shadowOf(media.attachedActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // A content Uri under the app's provider authority, not a file path.
        assertEquals("com.taba.cctvpro.fileprovider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith(".jpg"));
    }

    @Test
    public void aPictureOpensInTheImageViewer() {
        LocalMediaFragment media = mediaAfterLiveView();
        media.mediaPager.setCurrentItem(1);
        AppFlow.idle(200);
        AppFlow.tap(item(media.photoRecycler, 1));
        // The viewer must still be open and its progress bar hidden.
        LocalImageShowActivity viewer = AppFlow.open(media.attachedActivity, LocalImageShowActivity.class);
        assertFalse(viewer.isFinishing());
        assertEquals(View.GONE, viewer.findViewById(R.id.pb_qrcode).getVisibility());
    }

    @Test
    public void aRecordingSelectedInTheListIsDeleted() {
        LocalMediaFragment media = mediaAfterLiveView();
        // One recording gives two items in the video grid, the recording being child 1.
        assertEquals(2, media.videoRecycler.getAdapter().getItemCount());
        AppFlow.shown(item(media.videoRecycler, 1)).performLongClick();
        AppFlow.tap(item(media.videoRecycler, 1));
        AppFlow.tap(media.attachedActivity.findViewById(R.id.edit_delete));
        AppFlow.idle(200);
        // After delete the grid is empty and the video folder holds no file.
        assertEquals(0, media.videoRecycler.getAdapter().getItemCount());
        assertEquals(0, new File(MyEyeApplication.defaultVideoSavePath).list().length);
    }

    @Test
    public void aRecordingPlaysInTheVideoViewerWithItsLength() {
        LocalMediaFragment media = mediaAfterLiveView();
        AppFlow.tap(item(media.videoRecycler, 1));
        LocalVideoActivity viewer = AppFlow.open(media.attachedActivity, LocalVideoActivity.class);
        // The shifted start time makes the recording 5 seconds long, shown as "00:05" with
        // playback at "00:00".
        assertEquals("00:05", ((TextView) viewer.findViewById(R.id.seekbar_right_tv)).getText().toString());
        assertEquals("00:00", ((TextView) viewer.findViewById(R.id.seekbar_left_tv)).getText().toString());
    }

    @Test
    public void aRecordingPlayedToItsEndDoesNotPlayAgainWhenTheViewerIsLeft() {
        LocalMediaFragment media = mediaAfterLiveView();
        AppFlow.tap(item(media.videoRecycler, 1));
        Intent play = shadowOf(media.attachedActivity).getNextStartedActivity();
        // Built from the started intent rather than opened through AppFlow, so the test keeps the
        // controller and can pause the viewer.
        ActivityController<LocalVideoActivity> viewer = Robolectric.buildActivity(LocalVideoActivity.class, play).setup();
        // Six seconds outlast the five-second recording, so playback ends with the completion
        // toast.
        AppFlow.idle(6000);
        assertEquals("Play_completed", ShadowToast.getTextOfLatestToast());

        // Clears earlier toasts so the count below covers only what happens after the pause.
        ShadowToast.reset();
        viewer.pause(); // the user presses home
        AppFlow.idle(6000);
        // No toast after pausing: the finished recording did not play again.
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
