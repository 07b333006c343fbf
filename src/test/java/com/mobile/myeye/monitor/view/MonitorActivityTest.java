/*
 * Drives the live view activity under Robolectric. Each test opens it through LiveFlow for a
 * device serial and one or more channels, then works its controls through the click helper. It
 * checks the players' PlayerInfo (play and talk handles, stream type, channel and record start),
 * the latest toasts and dialogs, the files saved, and the values the device's settings screens
 * read back. The helpers player, click, presetList and lightMode keep no state of their own and
 * act only on the activity they are given.
 */
package com.mobile.myeye.monitor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSONObject;
import com.mobile.myeye.AccountFlow;
import com.mobile.myeye.AppFlow;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.DeviceSettingsFlow;
import com.mobile.myeye.device.imageconfigure.view.ImageConfigureActivity;
import com.mobile.myeye.device.menu.view.DevMenuSettingActivity;
import com.mobile.myeye.device.videomanagement.view.VideoManagementActivity;
import com.taba.cctvpro.R;
import com.ui.controls.PtzView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.util.AppUtils;
import player.PlayerInfo;

/** The live view as the device list opens it: play, split, stream, media, talk, PTZ, presets, lights. */
@RunWith(RobolectricTestRunner.class)
public class MonitorActivityTest {

    /**
     * FRONT_DOOR and GARAGE are passed to LiveFlow.openLive, and SHOP to LiveFlow.heldSplit to
     * read that device's split.
     */
    private static final String FRONT_DOOR = "a1b2c3d4e5f60001";
    private static final String GARAGE = "a1b2c3d4e5f60002";
    private static final String SHOP = "a1b2c3d4e5f60005";

    /**
     * Reads the PlayerInfo that window i's control holds as channel data 0, cast to PlayerInfo.
     * The tests read its playHandle, streamType, channel and recordStartTime.
     */
    private static PlayerInfo player(MonitorActivity live, int i) {
        return (PlayerInfo) live.players[i].getWndCtrl().getChnData(0);
    }

    /**
     * Clears AppUtils.lastClickTime before every tap so the value left by the previous tap does
     * not carry into this one. Idling 500 ms afterwards lets posted work and toasts happen before
     * the caller asserts.
     */
    private static void click(MonitorActivity live, int id) {
        AppUtils.lastClickTime = 0;
        AppFlow.tap(live.findViewById(id));
        AppFlow.idle(500);
    }

    @Test
    public void theVideoPlaysOnOpeningAndHdSdSwitchesTheStream() {
        // A non-zero playHandle together with status 0 is the playing state that the tests in this
        // class expect.
        MonitorActivity live = LiveFlow.openLive(FRONT_DOOR, 0);
        assertNotEquals(0, player(live, 0).playHandle);
        assertEquals(0, live.players[0].getStatus(0));

        // The stream type flips between 0 and 1: if before is 0, then 1 - before expects 1, and if
        // before is 1 it expects 0. The handle must still be non-zero after the switch.
        int before = player(live, 0).streamType;
        click(live, R.id.stream);
        assertEquals(1 - before, player(live, 0).streamType);
        assertNotEquals(0, player(live, 0).playHandle);
    }

    @Test
    public void theSplitButtonsShowOneOrFourPlayingWindows() {
        // Four channels give four players. Collapsing to one window and going back to four must
        // leave all four windows with a non-zero handle.
        MonitorActivity live = LiveFlow.openLive(GARAGE, 0, 1, 2, 3);
        assertEquals(4, live.players.length);

        click(live, R.id.btnWndSelect1);
        assertEquals(1, live.multiWinLayout.getWndCount());

        click(live, R.id.btnWndSelect4);
        assertEquals(4, live.multiWinLayout.getWndCount());
        for (int i = 0; i < 4; i++) {
            assertNotEquals(0, player(live, i).playHandle);
        }
    }

    @Test
    public void aSnapshotIsSavedAsAPicture() {
        MonitorActivity live = LiveFlow.openLive(FRONT_DOOR, 0);
        click(live, R.id.btn_capture);
        // Exactly one file is expected in the image folder: the picture from this capture.
        String[] pictures = new File(MyEyeApplication.defaultImgSavePath).list();
        assertEquals(1, pictures.length);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Catch_image_success"));
    }

    @Test
    public void aRecordUnderFourSecondsGoesOnAndALongerOneIsSaved() {
        MonitorActivity live = LiveFlow.openLive(FRONT_DOOR, 0);
        // The first tap starts recording. A second tap right away is refused as too short, and
        // recording goes on.
        click(live, R.id.btn_record);
        assertTrue(live.players[0].isRecording(0));

        click(live, R.id.btn_record);
        assertEquals("Record_Time_Too_Short", ShadowToast.getTextOfLatestToast());
        assertTrue(live.players[0].isRecording(0));

        // Moving the start back by 4000 ms makes the recording at least four seconds old, so the
        // third tap saves it as one video file.
        player(live, 0).recordStartTime -= 4000;
        click(live, R.id.btn_record);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Record_success"));
        assertEquals(1, new File(MyEyeApplication.defaultVideoSavePath).list().length);
    }

    @Test
    public void talkHoldsTheDeviceIntercomAndSoundToggles() {
        // The microphone permission is granted before the live view opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MonitorActivity live = LiveFlow.openLive(FRONT_DOOR, 0);
        // btn_voice turns the player's audio on. The intercom button then shows the talk-back
        // panel.
        click(live, R.id.btn_voice);
        assertTrue(live.players[0].isAudioOn());

        click(live, R.id.intercom);
        assertEquals(View.VISIBLE, live.talkBackLayout.getVisibility());
        long t = SystemClock.uptimeMillis();
        // The talk button works as press-and-hold. ACTION_DOWN at (1,1) opens a talk handle, and
        // ACTION_UP 100 ms later must set it back to 0.
        AppFlow.shown(live.talkBackBtn).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertNotEquals(0, live.players[0].talkHandle);
        live.talkBackBtn.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(0, live.players[0].talkHandle);
    }

    /**
     * The set-preset dialog is opened again on each call, so its list reflects what the camera
     * holds at that moment.
     */
    private static ListView presetList(MonitorActivity live) {
        click(live, R.id.tv_set_preset);
        return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_preset);
    }

    @Test
    public void aPresetAddedIsListedOnReopeningAndTooLargeANumberIsRefused() {
        MonitorActivity live = LiveFlow.openLive(FRONT_DOOR, 0);
        // The PTZ panel and then the preset panel must be visible, and one preset is listed to
        // begin with.
        click(live, R.id.ptz);
        assertEquals(View.VISIBLE, live.ptzLayout.getVisibility());
        click(live, R.id.preset);
        assertEquals(View.VISIBLE, live.presetLayout.getVisibility());
        assertEquals(1, presetList(live).getCount());

        // The number 256 is refused with a toast and the dialog stays open. The number 3 is
        // accepted, and reopening the list shows 2 entries where there was 1.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_preset_dialog_preset)).setText("256");
        AppFlow.tap(dialog.findViewById(R.id.btn_preset_dialog_preset_add));
        assertEquals("preset_point_number_too_large", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.et_preset_dialog_preset)).setText("3");
        AppFlow.tap(dialog.findViewById(R.id.btn_preset_dialog_preset_add));
        AppFlow.idle(500);
        assertEquals("set_success", ShadowToast.getTextOfLatestToast());
        assertEquals(2, presetList(live).getCount());
    }

    @Test
    public void aTourMadeOfAPresetIsListedByGetTour() {
        MonitorActivity live = LiveFlow.openLive(FRONT_DOOR, 0);
        // Confirming tour number 2 before any preset is added is refused with the add_preset
        // toast.
        click(live, R.id.preset);
        click(live, R.id.tv_set_tour);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_preset_dialog_tour)).setText("2");
        AppFlow.tap(dialog.findViewById(R.id.btn_preset_dialog_tour_ok));
        assertEquals("add_preset", ShadowToast.getTextOfLatestToast());

        // A preset row is added to the tour, its first item is chosen, and OK is tapped. Get Tour
        // then lists 2 entries.
        AppFlow.tap(dialog.findViewById(R.id.rl_preset_dialog_add_preset));
        AppFlow.idle(100);
        AppFlow.tapItem((ListView) dialog.findViewById(R.id.list_preset_tour), 0);
        AppFlow.tap(dialog.findViewById(R.id.btn_preset_dialog_tour_ok));
        AppFlow.idle(500);
        assertEquals("set_success", ShadowToast.getTextOfLatestToast());

        click(live, R.id.tv_get_tour);
        assertEquals(2, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_get_tour)).getCount());
    }

    @Test
    public void theFourWayPadMovesUpAndPresetsAndToursAreRun() {
        MonitorActivity live = LiveFlow.openLive(FRONT_DOOR, 0);
        click(live, R.id.ptz);
        PtzView pad = live.ptzView;
        // The pad is laid out as 160 by 160 so that touches have a frame. Pressing at the centre
        // (80,80) and dragging to (80,0) gives dx 0 and dy -80, a purely vertical drag.
        pad.layout(0, 0, 160, 160);
        long t = SystemClock.uptimeMillis();
        AppFlow.shown(pad).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 80, 80, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 80, 0, 0));
        // Up (0); a horizontal-only pad would read the drag as left (2).
        assertEquals(0, pad.directionIndex);
        // The pad must show the drawable created from ic_ptz_ctrl_up while the drag lasts.
        assertEquals(R.drawable.ic_ptz_ctrl_up, shadowOf(pad.getDrawable()).getCreatedFromResId());
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 80, 0, 0));

        // Tapping preset 0 sends the camera to it. Deleting that row and confirming OK empties the
        // list.
        click(live, R.id.preset);
        AppFlow.tapItem(presetList(live), 0);
        AppFlow.idle(500);
        assertEquals("set_success", ShadowToast.getTextOfLatestToast());
        ListView presets = presetList(live);
        AppFlow.tap(AppFlow.row(presets, 0).findViewById(R.id.iv_preset_item_delete));
        AppFlow.clickDialogButton("OK");
        AppFlow.idle(500);
        assertEquals("Delete_Success", ShadowToast.getTextOfLatestToast());
        assertEquals(0, presetList(live).getCount());

        // Runs tour 0 and then stops it. Clearing the toasts before the stop makes sure the
        // set_success checked last comes from the stop.
        click(live, R.id.tv_get_tour);
        AppFlow.tapItem(((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_get_tour)), 0);
        AppFlow.idle(500);
        assertEquals("set_success", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        click(live, R.id.tv_stop_tour);
        assertEquals("set_success", ShadowToast.getTextOfLatestToast());
    }

    /** Opens the white light panel of the live view; returns its mode button of that id. */
    private static RadioButton lightMode(MonitorActivity live, int id) {
        // The switch is marked pressed before it is tapped, as a finger would leave it. The light
        // panel is shown inside extendViewContent.
        live.lightSwitch.setPressed(true);
        AppFlow.tap(live.lightSwitch);
        AppFlow.idle(500);
        assertEquals(View.VISIBLE, live.extendViewContent.getVisibility());
        return live.extendViewContent.findViewById(id);
    }

    @Test
    public void flipIsSavedAndTheWhiteLightModeChosenIsKept() {
        MonitorActivity live = LiveFlow.openLive(FRONT_DOOR, 0);
        click(live, R.id.preset);
        // Flip goes to 1 and is saved. The keep-open light mode is unchecked at first and is then
        // tapped.
        click(live, R.id.lsi_flip);
        assertEquals("Save_Success", ShadowToast.getTextOfLatestToast());
        assertEquals(1, live.flipItem.getRightValue());

        RadioButton keepOpen = lightMode(live, R.id.switch_open_white_light);
        assertFalse(keepOpen.isChecked());
        keepOpen.setPressed(true);
        AppFlow.tap(keepOpen);
        AppFlow.idle(500);
        // The live view opened again shows the mode the camera keeps.
        live.finish();
        // The activity is rebuilt with the same intent, so it opens on the same device and
        // channel. Idling 1500 ms leaves time for the settings to load before the light panel is
        // read.
        MonitorActivity again = Robolectric.buildActivity(MonitorActivity.class, live.getIntent()).setup().get();
        AppFlow.idle(1500);
        assertTrue(lightMode(again, R.id.switch_open_white_light).isChecked());
    }

    @Test
    public void reversalInFullScreenTurnsTheDevicesPictureOver() {
        MonitorActivity live = LiveFlow.openLive(FRONT_DOOR, 0);
        // The phone is turned: the live view takes the turn itself and goes full screen.
        Configuration turned = new Configuration(live.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The landscape configuration is fed through LiveFlow's controller. Only in full screen is
        // the reversal button shown.
        LiveFlow.controller.configurationChange(turned);
        click(live, R.id.full_wnd_btn);
        assertTrue(live.findViewById(R.id.fl_reversal).isShown());
        click(live, R.id.fl_reversal);
        // Back leaves full screen, where the menu is hidden.
        live.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        // The menu leads through settings, video and image. A flip value of 1 there shows the
        // reversal reached the device's picture settings.
        click(live, R.id.btn_menu);
        DevMenuSettingActivity menu = AppFlow.open(live, DevMenuSettingActivity.class);
        VideoManagementActivity video = DeviceSettingsFlow.row(menu, R.id.lsi_dev_menu_setting_video, VideoManagementActivity.class);
        assertEquals(1, DeviceSettingsFlow.row(video, R.id.lsi_image, ImageConfigureActivity.class).getIntValue(R.id.iv_dev_image_filp));
    }

    @Test
    public void aFisheyeChannelsIconOpensItsPanelAndTheModeChosenPlays() {
        // GARAGE channel 3 has a 360 lens. Choosing the cylinder mode in the fisheye panel must
        // give video mode 3.
        MonitorActivity live = LiveFlow.openLive(GARAGE, 3);
        assertTrue(live.players[0].is360Lens(0));
        click(live, R.id.fish_install);
        AppFlow.tap(live.fishEyeView.modeCylinder);
        assertEquals(3, live.players[0].getVideoMode());
    }

    @Test
    public void aChannelTappedInTheListPlaysThatChannelWithItsLens() {
        MonitorActivity live = LiveFlow.openFromList(AppFlow.login(), 1, 3); // the Garage's CAM4
        // Opened from the list, the live view has a single player, on channel 3, playing with the
        // fisheye lens.
        assertEquals(1, live.players.length);
        assertEquals(3, player(live, 0).channel);
        assertNotEquals(0, player(live, 0).playHandle);
        assertTrue(live.players[0].is360Lens(0));
    }

    @Test
    public void theMixedRecordersSplitChosenIsTheOneItHolds() {
        // The app state is reset before logging in as another account. Choosing four windows must
        // be held by the recorder as SplitWinType 4 over channels 0 to 3.
        AppFlow.fresh();
        MonitorActivity live = LiveFlow.openFromList(AccountFlow.loginAs("shop", "shop1234"), 0, 1); // CAM2, on the mixed channel
        click(live, R.id.btnWndSelect4);
        JSONObject held = LiveFlow.heldSplit(SHOP);
        assertEquals(4, held.getIntValue("SplitWinType"));
        assertEquals("[0,1,2,3]", held.getString("SplitChannel"));
    }
}
