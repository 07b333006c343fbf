package app.peripherals;

import android.content.Context;

import com.mobile.myeye.entity.RemoteDeviceInfo;

import java.util.List;

/**
 * View side of the peripherals (wireless accessories) screen.
 */
public interface PeripheralsView {
    Context getContext();

    void setDevices(List<RemoteDeviceInfo> list);

    /** Ends the pull-to-refresh gesture. */
    void stopRefresh();

    void showLoading();

    void setLoadingCancelable(boolean cancelable);

    /** success: keep the loading dialog to show message; otherwise close it. */
    void onLoadingResult(boolean success, String message);

    /** Asks whether to delete the device at list position (device index + 1). */
    void showDeleteDialog(int position);

    /** Asks for a new name for the device at list position (device index + 1). */
    void showRenameDialog(int position);
}
