/*
 * Robolectric tests of the settings menu's advanced screen for the front door device and the
 * storage, voice, wired network and peripheral screens it opens. The save tests change one value,
 * tap save, idle, and then reopen the same row from the advanced screen, so the assertion reads a
 * freshly built screen rather than the one edited. The peripheral test pairs through the species
 * grid and its guide dialog, hands the species screen's result back to the list itself, names the
 * new peripheral in a dialog and deletes it by a long click. The last test checks that an empty
 * DNS field keeps the wired network screen open.
 */
package com.mobile.myeye.device.menu.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mobile.myeye.AppFlow;
import com.mobile.myeye.DeviceSettingsFlow;
import com.mobile.myeye.device.advancedsetting.view.AdvancedSettingActivity;
import com.mobile.myeye.device.devstorage.view.DevStorageActivity;
import com.mobile.myeye.device.devvoice.view.DevVoiceActivity;
import com.mobile.myeye.device.peripheralsmanagement.view.PeripheralsManagementActivity;
import com.mobile.myeye.device.wirednet.view.WiredNetActivity;
import com.mobile.myeye.setting.WirelessSpeciesActivity;
import com.taba.cctvpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings menu's advanced rows: storage, volume, wired network and peripherals. */
@RunWith(RobolectricTestRunner.class)
public class AdvancedSettingsTest {

    /**
     * Opens the advanced screen from the front door's settings menu row.
     */
    private static AdvancedSettingActivity advanced() {
        DevMenuSettingActivity menu = DeviceSettingsFlow.menu(DeviceSettingsFlow.FRONT_DOOR);
        return DeviceSettingsFlow.row(menu, R.id.lsi_dev_menu_setting_level, AdvancedSettingActivity.class);
    }

    @Test
    public void turningOffOverwriteIsKept() {
        AdvancedSettingActivity advanced = advanced();
        DevStorageActivity storage = DeviceSettingsFlow.row(advanced, R.id.lsi_storage, DevStorageActivity.class);
        // Overwrite starts on (1); one tap turns it to 0 before saving.
        assertEquals(1, storage.getIntValue(R.id.iv_dev_memory_is_cover));
        AppFlow.tap(storage.findViewById(R.id.iv_dev_memory_is_cover));
        AppFlow.tap(storage.findViewById(R.id.iv_dev_video_setting_save_btn));
        // Lets the save finish before the row is reopened.
        AppFlow.idle(1000);

        // A new screen from the same row, so the 0 can only come from the saved setting.
        DevStorageActivity again = DeviceSettingsFlow.row(advanced, R.id.lsi_storage, DevStorageActivity.class);
        assertEquals(0, again.getIntValue(R.id.iv_dev_memory_is_cover));
    }

    @Test
    public void volumeIsSavedAndShownAgain() {
        AdvancedSettingActivity advanced = advanced();
        DevVoiceActivity voice = DeviceSettingsFlow.row(advanced, R.id.lsi_voice, DevVoiceActivity.class);
        // The default volume is 50; the new value is set on the bar directly, not by touch.
        assertEquals(50, ((SeekBar) voice.findViewById(R.id.seek_bar_audio)).getProgress());
        ((SeekBar) voice.findViewById(R.id.seek_bar_audio)).setProgress(80);
        AppFlow.tap(voice.findViewById(R.id.tv_save));
        AppFlow.idle(1000);

        DevVoiceActivity again = DeviceSettingsFlow.row(advanced, R.id.lsi_voice, DevVoiceActivity.class);
        // The reopened screen shows the saved level as text next to the bar.
        assertEquals("80", ((TextView) again.findViewById(R.id.tv_progress_audio)).getText().toString());
    }

    @Test
    public void aFixedAddressIsSavedAndShownAgain() {
        AdvancedSettingActivity advanced = advanced();
        WiredNetActivity net = DeviceSettingsFlow.row(advanced, R.id.lsi_net, WiredNetActivity.class);
        // One tap turns automatic configuration off; the reopened screen shows the switch
        // unchecked.
        AppFlow.tap(net.findViewById(R.id.open_close_auto_config));
        ((EditText) net.findViewById(R.id.ip_address)).setText("192.168.1.30");
        AppFlow.tap(net.findViewById(R.id.ok_btn));
        AppFlow.idle(1000);

        WiredNetActivity again = DeviceSettingsFlow.row(advanced, R.id.lsi_net, WiredNetActivity.class);
        assertEquals("192.168.1.30", ((EditText) again.findViewById(R.id.ip_address)).getText().toString());
        assertFalse(((android.widget.CompoundButton) again.findViewById(R.id.open_close_auto_config)).isChecked());
    }

    /** The names the peripherals list shows. */
    private static java.util.List<String> peripherals(PeripheralsManagementActivity screen) {
        // Each row is built afresh through the adapter with no view to reuse, so rows are read
        // even without a layout pass.
        android.widget.ListView view = screen.findViewById(R.id.wireless_list_view);
        android.widget.ListAdapter adapter = view.getAdapter();
        java.util.List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView name = adapter.getView(i, null, view).findViewById(R.id.remote_name_tv);
            // Rows without a name view are left out, which is why the first peripheral is row 1 of
            // the list but entry 0 here.
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    @Test
    public void aPeripheralIsPairedRenamedAndDeleted() {
        PeripheralsManagementActivity list = DeviceSettingsFlow.row(advanced(), R.id.lsi_peripheral, PeripheralsManagementActivity.class);
        // No peripherals are paired at the start.
        assertEquals(0, peripherals(list).size());
        WirelessSpeciesActivity species = DeviceSettingsFlow.row(list, R.id.iv_dev_video_setting_add_btn, WirelessSpeciesActivity.class);
        GridView grid = species.findViewById(R.id.gridview);
        // The first species in the grid; its guide dialog's submit button finishes the species
        // screen.
        AppFlow.tapItem(grid, 0);
        android.app.Dialog guide = ShadowDialog.getLatestDialog();
        AppFlow.tap(guide.findViewById(R.id.btn_submit));
        AppFlow.idle(500);
        assertTrue(species.isFinishing());
        // Robolectric does not deliver the result on its own, so the species screen's result
        // intent is passed to the list's result handler here.
        Shadows.shadowOf(list).receiveResult(species.getIntent(), Activity.RESULT_OK,
                Shadows.shadowOf(species).getResultIntent());
        AppFlow.idle(500);

        // The list asks a name for the new peripheral.
        android.app.Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) find(rename.getWindow().getDecorView(), EditText.class)).setText("Back door");
        // Confirms the name dialog, after which the list holds only "Back door".
        AppFlow.clickDialogButton("OK");
        AppFlow.idle(500);
        assertEquals(java.util.Arrays.asList("Back door"), peripherals(list));

        // A long click on the peripheral's row asks for confirmation; OK removes it and the list
        // is empty again.
        AppFlow.row(list.listView, 1).performLongClick();
        AppFlow.clickDialogButton("OK");
        AppFlow.idle(500);
        assertEquals(0, peripherals(list).size());
    }

    /** The last shown view of this type under view (the field a dialog adds after its own). */
    private static View find(View view, Class<?> type) {
        // This view is the candidate only if it is of the type and shown.
        View found = type.isInstance(view) && view.isShown() ? view : null;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View inner = find(((ViewGroup) view).getChildAt(i), type);
                // A later match replaces an earlier one, so the last match in depth-first order
                // wins: a dialog with its own field and one added after it returns the added
                // field.
                found = inner != null ? inner : found;
            }
        }
        return found;
    }

    @Test
    public void anEmptyFieldIsRefused() {
        // Turns automatic configuration off so the manual fields, DNS among them, apply.
        WiredNetActivity net = DeviceSettingsFlow.row(advanced(), R.id.lsi_net, WiredNetActivity.class);
        AppFlow.tap(net.findViewById(R.id.open_close_auto_config));
        ((EditText) net.findViewById(R.id.network_dns)).setText("");
        AppFlow.tap(net.findViewById(R.id.ok_btn));
        AppFlow.idle(1000);
        // The empty DNS brings the format toast, and the screen stays open instead of finishing.
        assertEquals("format_recorrect", ShadowToast.getTextOfLatestToast());
        assertFalse(net.isFinishing());
    }
}
