package com.mobile.myeye.setting.faceentry;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;

import com.mobile.myeye.AppFlow;
import com.mobile.myeye.DeviceFlow11;
import com.mobile.myeye.device.menu.view.DevMenuSettingActivity;
import com.taba.cctvpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The device's face library from the settings menu: list, delete and add. */
@RunWith(RobolectricTestRunner.class)
public class FaceLibraryTest {

    private static FaceEntryListActivity library(DevMenuSettingActivity menu) {
        return DeviceFlow11.row(menu, R.id.lsi_dev_menu_setting_face, FaceEntryListActivity.class);
    }

    /** The names the grid shows (the add tile has none). */
    private static List<String> names(FaceEntryListActivity screen) {
        GridView grid = screen.findViewById(R.id.gridView);
        List<String> names = new ArrayList<>();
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
        DevMenuSettingActivity menu = DeviceFlow11.menu(DeviceFlow11.FRONT_DOOR);
        FaceEntryListActivity screen = library(menu);
        assertEquals(java.util.Arrays.asList("Alice"), names(screen));
        screen.findViewById(R.id.tv_edit_face).performClick();
        screen.onItemClick(0);
        screen.findViewById(R.id.tv_edit_face).performClick();
        AppFlow.idle(500);
        assertEquals("Delete_Success", ShadowToast.getTextOfLatestToast());

        assertEquals(0, names(library(menu)).size());
    }

    @Test
    public void addingAFaceAsksForANameThenOpensTheCamera() {
        FaceEntryListActivity screen = library(DeviceFlow11.menu(DeviceFlow11.FRONT_DOOR));
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .grantPermissions(android.Manifest.permission.CAMERA);
        screen.onItemClick(1);
        FaceAddActivity form = AppFlow.open(screen, FaceAddActivity.class);
        form.findViewById(R.id.iv_add_face_next).performClick();
        assertEquals("pls_enter_name", ShadowToast.getTextOfLatestToast());

        ((android.widget.EditText) form.findViewById(R.id.et_add_face_name)).setText("Bob");
        form.findViewById(R.id.iv_add_face_next).performClick();
        android.content.Intent camera = org.robolectric.Shadows.shadowOf(form).getNextStartedActivity();
        assertEquals(com.mobile.myeye.setting.faceentry.view.CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals("Bob", camera.getStringExtra("name"));
        assertEquals(DeviceFlow11.FRONT_DOOR, camera.getStringExtra("devSn"));
    }
}
