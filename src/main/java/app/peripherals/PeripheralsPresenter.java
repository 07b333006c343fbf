package app.peripherals;

import android.widget.AdapterView;

import com.lib.IFunSDKResult;
import com.mobile.myeye.entity.RemoteDeviceInfo;
import com.mobile.myeye.view.MyListView;

import java.util.List;

/**
 * Presenter side of the peripherals screen. It listens to the device list (click: rename, long
 * click: delete, pull: reload) and gets the SDK results.
 */
public interface PeripheralsPresenter extends AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, MyListView.OnXListViewListener, IFunSDKResult {
    /** Checks that the device has wireless accessories and loads their list. */
    void start();

    List<RemoteDeviceInfo> getDevices();

    int getDeviceCount();

    /** Sends an accessory command (DeleteDev, ChangeDevName...) to the device. */
    void sendCommand(String cmdName, String arg1, String arg2, int timeout);

    /** The add screen's result flag: 1 when an accessory was added. */
    void setAddDeviceFlag(int addDeviceFlag);
}
