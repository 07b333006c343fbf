package devicesettings;

import android.content.Context;

import com.lib.sdk.struct.SDBDeviceInfo;

/**
 * Screen contract for device settings. Methods taking an index apply to the item that index
 * selects.
 */
public interface DeviceSettingsView {
    void setLoading(boolean loading);

    void setStatus(boolean connected, int status);

    void onResult(boolean connected, int status, int progress, String message);

    void setVisible(boolean visible, int index);

    void showProgress(int progress);

    void setProgress(int progress);

    void showDialog(boolean confirmed, String message);

    void setChannelEnabled(boolean enabled, int index);

    void setEnabledState(boolean enabled, int index);

    /**
     * Selects a group and a child position, qualified by type.
     */
    void setSelection(int groupPosition, int childPosition, int type);

    void setChannelIndex(int index);

    void refresh();

    void showError(int errorCode);

    void showDeviceInfo(SDBDeviceInfo info);

    void showTitle(int titleResId);

    void dismiss();

    Context getContext();
}
