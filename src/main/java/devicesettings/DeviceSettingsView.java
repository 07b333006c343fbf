package devicesettings;

import android.content.Context;

import com.lib.sdk.struct.SDBDeviceInfo;

/**
 * Screen contract for the device list. Methods taking an index apply to the device at that
 * position in the list.
 */
public interface DeviceSettingsView {
    void onDeviceStatesLoaded(boolean loaded);

    void onDeviceEdited(boolean success, int index);

    void onDeviceAdded(boolean success, int msgId, int error, String str);

    void onSystemInfoLoaded(boolean success, int index);

    void confirmDelete(int index);

    void expandDevice(int index);

    void showLoading(boolean cancelable, String message);

    void onChannelsLoaded(boolean success, int index);

    void onDeviceDeleted(boolean success, int index);

    /**
     * Shows the login-password dialog for the device at index, for the reply msgId and the
     * dialog type.
     */
    void showLoginDialog(int index, int msgId, int type);

    void requestDeviceState(int index);

    void updatePreviewButton();

    void showEditPanel(int index);

    void requestShare(SDBDeviceInfo info);

    void recordUse(int index);

    void dismiss();

    Context getContext();
}
