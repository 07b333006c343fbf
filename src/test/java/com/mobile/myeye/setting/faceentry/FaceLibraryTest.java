/*
 * Tests Front door's face library, reached from the settings menu. It covers listing, deleting in
 * edit mode, and adding a named face through FaceAddActivity and CameraActivity. Adding needs a
 * registered front camera, the camera feature and permission, and the FaceInFrontOfTheCamera
 * shadow for android.media.FaceDetector. showFace then feeds one preview frame for each side and
 * waits until the camera screen reports a face.
 */
package com.mobile.myeye.setting.faceentry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.widget.EditText;
import android.widget.GridView;

import com.mobile.myeye.AppFlow;
import com.mobile.myeye.DeviceSettingsFlow;
import com.mobile.myeye.device.menu.view.DevMenuSettingActivity;
import com.mobile.myeye.setting.faceentry.view.CameraActivity;
import com.mobile.myeye.setting.faceentry.widget.FaceDetectView;
import com.taba.cctvpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The device's face library from the settings menu: list, delete and add. */
@RunWith(RobolectricTestRunner.class)
public class FaceLibraryTest {

    /**
     * Opens a new FaceEntryListActivity from the menu row on each call, so calling it again after
     * a change shows the list as it stands then.
     */
    private static FaceEntryListActivity library(DevMenuSettingActivity menu) {
        return DeviceSettingsFlow.row(menu, R.id.lsi_dev_menu_setting_face, FaceEntryListActivity.class);
    }

    /** The names the grid shows (the add tile has none). */
    private static List<String> names(FaceEntryListActivity screen) {
        GridView grid = screen.findViewById(R.id.gridView);
        List<String> names = new ArrayList<>();
        // Each tile is built by getView with no view to reuse, and its name is read from the
        // ViewHolder kept in the tile's tag.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (grid.getAdapter().getItem(i) != null) {
                android.view.View tile = grid.getAdapter().getView(i, null, grid);
                names.add(((adapter.FaceEntryAdapter.ViewHolder) tile.getTag()).name.getText().toString());
            }
        }
        return names;
    }

    @Test
    public void aFaceIsListedAndDeleted() {
        DevMenuSettingActivity menu = DeviceSettingsFlow.menu(DeviceSettingsFlow.FRONT_DOOR);
        FaceEntryListActivity screen = library(menu);
        assertEquals(Arrays.asList("Alice"), names(screen));
        // Edit mode is turned on, tile 0 is selected, and tapping edit again deletes it. A library
        // reopened afterwards lists no names.
        AppFlow.tap(screen.findViewById(R.id.tv_edit_face));
        AppFlow.tap(AppFlow.row(screen.gridView, 0));
        AppFlow.tap(screen.findViewById(R.id.tv_edit_face));
        AppFlow.idle(500);
        assertEquals("Delete_Success", ShadowToast.getTextOfLatestToast());

        assertEquals(0, names(library(menu)).size());
    }

    /**
     * The host has no face finder: this one sees a face in the middle of every picture, as a
     * person in front of the phone's camera would be seen.
     */
    @Implements(android.media.FaceDetector.class)
    public static class FaceInFrontOfTheCamera {
        /**
         * Set by the last fft_detect call on this shadow and read by fft_get_face to place the
         * face.
         */
        private int width;
        private int height;

        @Implementation
        protected int fft_detect(Bitmap bitmap) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
            // Reports one face found in every bitmap.
            return 1;
        }

        @Implementation
        protected void fft_get_face(android.media.FaceDetector.Face face, int index) {
            // For a 640 by 480 picture the face gets confidence 0.9, midpoint (320,240) and eye
            // distance 128.
            ReflectionHelpers.setField(face, "mConfidence", 0.9f);
            ReflectionHelpers.setField(face, "mMidPointX", width / 2f);
            ReflectionHelpers.setField(face, "mMidPointY", height / 2f);
            ReflectionHelpers.setField(face, "mEyesDist", width / 5f);
        }
    }

    /** The front camera shows a frame (the preview needs half a second before detecting). */
    private static void showFace(CameraActivity camera) throws InterruptedException {
        FaceDetectView view = camera.featureView;
        // 600 ms is past the preview's half-second wait. The frame has width times height times
        // 3/2 bytes, the size of a 4:2:0 YUV frame: 460800 bytes at 640 by 480. The loop then
        // waits at most 50 rounds of 20 ms sleep plus 20 ms idle, ending once hasFace is true.
        Thread.sleep(600);
        Shadows.shadowOf(view.camera).invokePreviewCallback(new byte[view.previewSize.width * view.previewSize.height * 3 / 2]);
        for (int i = 0; i < 50 && !camera.hasFace; i++) {
            Thread.sleep(20);
            AppFlow.idle(20);
        }
    }

    @Test
    @Config(shadows = FaceInFrontOfTheCamera.class)
    public void aFaceIsAddedWithItsThreeSides() throws Exception {
        // Camera 0 is registered as the front camera, and the camera feature and permission are
        // set, before the screens open.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        DevMenuSettingActivity menu = DeviceSettingsFlow.menu(DeviceSettingsFlow.FRONT_DOOR);
        FaceEntryListActivity screen = library(menu);
        // Row 1 is the tile after Alice's: the add tile.
        AppFlow.tap(AppFlow.row(screen.gridView, 1));
        FaceAddActivity form = AppFlow.open(screen, FaceAddActivity.class);
        // Next with no name entered is refused. With the name Bob it opens the camera screen.
        AppFlow.tap(form.findViewById(R.id.iv_add_face_next));
        assertEquals("pls_enter_name", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_add_face_name)).setText("Bob");
        AppFlow.tap(form.findViewById(R.id.iv_add_face_next));
        CameraActivity camera = AppFlow.open(form, CameraActivity.class);
        // The host's surface view does not report its surface: the preview starts as it would.
        camera.featureView.surfaceCreated(camera.featureView.surfaceView.getHolder());

        // Each of the three sides is shown and saved in turn. After the third, the camera screen
        // finishes.
        for (int side = 0; side < 3; side++) {
            showFace(camera);
            AppFlow.tap(camera.findViewById(R.id.iv_camera_activity_next));
            AppFlow.idle(500);
            assertEquals("Save_Success", ShadowToast.getTextOfLatestToast());
        }
        assertTrue(camera.isFinishing());
        // The camera's intent is handed back to the form with result code 200, and the form must
        // then finish. The library then lists Alice and Bob.
        Shadows.shadowOf(form).receiveResult(camera.getIntent(), 200, null);
        assertTrue(form.isFinishing());

        assertEquals(Arrays.asList("Alice", "Bob"), names(library(menu)));
    }
}
