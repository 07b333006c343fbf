package app.peripherals.impl;

import android.app.Activity;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.bean.HandleConfigData;
import com.lib.bean.SystemFunctionBean;
import com.mobile.myeye.entity.OPConsumerProCmd;
import com.mobile.myeye.entity.RemoteDeviceInfo;

import app.device2.DeviceManager;
import app.peripherals.PeripheralsPresenter;
import app.peripherals.PeripheralsView;
import app.util.AppUtils;
import config.ByteConverter;
import ui.ErrorReporter;
import util.StringUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the wireless accessories of the current device: first SystemFunction (the screen closes
 * when the device has no 433 alarm accessories), then "Consumer.AddedAlarmDev". Rename and delete
 * go out as OPConsumerProCmd commands, after which the list is loaded again.
 */
public class PeripheralsPresenterImpl implements PeripheralsPresenter {

    /**
     * Set to 1 by a successful add. Kept across presenters, since the screen makes a new one after
     * the add; the next list reload then asks for a name for the last accessory.
     */
    public static int addDeviceFlag;

    public PeripheralsView view;
    public int sdkId = 0xff00ff;
    /** Replaced by each list reply. Index i is list position i + 1. */
    public List<RemoteDeviceInfo> devices = new ArrayList<>();
    public int deviceCount;
    /** Reused for every command; the reply is matched by its command name. */
    public OPConsumerProCmd cmd = new OPConsumerProCmd();
    /** True from a pull-to-refresh request until the next SDK result. */
    public boolean loading;
    public long lastRefreshTime;

    public PeripheralsPresenterImpl(PeripheralsView view) {
        this.view = view;
        sdkId = FunSDK.GetId(sdkId, this);
    }

    @Override
    public void start() {
        view.showLoading();
        view.setLoadingCancelable(false);
        FunSDK.DevGetConfigByJson(sdkId, DeviceManager.getInstance().currentDevId,
                "SystemFunction", 1024, -1, 5000, 100);
    }

    public final void requestDevices() {
        FunSDK.DevGetConfigByJson(sdkId, DeviceManager.getInstance().currentDevId,
                "Consumer.AddedAlarmDev", 1024 * 4, -1, 5000, 0);
    }

    @Override
    public List<RemoteDeviceInfo> getDevices() {
        return devices;
    }

    @Override
    public int getDeviceCount() {
        return deviceCount;
    }

    @Override
    public void sendCommand(String cmdName, String arg1, String arg2, int timeout) {
        cmd.setCmdName(cmdName);
        cmd.setArg1(arg1);
        cmd.setArg2(arg2);
        FunSDK.DevCmdGeneral(sdkId, DeviceManager.getInstance().currentDevId,
                2012, OPConsumerProCmd.CALSSNAME, 0, timeout,
                cmd.getSendMsg().getBytes(), -1, 0);
        view.showLoading();
    }

    @Override
    public void setAddDeviceFlag(int flag) {
        addDeviceFlag = flag;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Positions past the last device (the list footer) are ignored.
        if (position - 1 >= devices.size()) {
            return;
        }
        view.showRenameDialog(position);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
        // Positions past the last device (the list footer) are ignored.
        if (position - 1 >= devices.size()) {
            return true;
        }
        view.showDeleteDialog(position);
        return true;
    }

    /** Pull-to-refresh reloads the list, at most once every 10 seconds. */
    @Override
    public void onRefresh() {
        long now = System.currentTimeMillis();
        if (now - lastRefreshTime > 10 * 1000 || loading) {
            // A pull during a running request waits for its result, which ends the gesture.
            if (loading) {
                return;
            }
            lastRefreshTime = now;
            loading = true;
            view.showLoading();
            requestDevices();
        } else {
            view.stopRefresh();
        }
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        Activity activity = (Activity) view.getContext();
        if (activity.isFinishing()) {
            return 0;
        }
        view.onLoadingResult(false, null);
        if (loading) {
            loading = false;
            view.stopRefresh();
        }
        if (msg.arg1 < 0 && msg.arg1 != -11406) {
            ErrorReporter.getInstance().showError(msg.what, msg.arg1, msgContent.str, true);
            return 0;
        }
        switch (msg.what) {
            case 5128:
                if (StringUtils2.isEqual("Consumer.AddedAlarmDev", msgContent.str)) {
                    devices = new ArrayList<>();
                    if (msgContent.pData != null) {
                        devices = AppUtils.parseAlarmDevices(ByteConverter.bytesToString(msgContent.pData));
                    }
                    deviceCount = devices.size();
                    view.setDevices(devices);
                    // A device was just added: it is the last one, ask for its name.
                    if (addDeviceFlag == 1 && deviceCount > 0) {
                        addDeviceFlag = 0;
                        view.showRenameDialog(deviceCount);
                    }
                } else if ("SystemFunction".equals(msgContent.str)) {
                    SystemFunctionBean function = null;
                    if (msgContent.pData != null) {
                        HandleConfigData result = new HandleConfigData();
                        if (!result.getDataObj(ByteConverter.bytesToText(msgContent.pData), SystemFunctionBean.class)) {
                            Toast.makeText(activity, FunSDK.TS("Json_Parse_F"), Toast.LENGTH_SHORT).show();
                            activity.finish();
                            return 0;
                        }
                        function = (SystemFunctionBean) result.getObj();
                    }
                    if (function != null && function.AlarmFunction.Consumer433Alarm) {
                        view.showLoading();
                        view.setLoadingCancelable(false);
                        requestDevices();
                    } else {
                        Toast.makeText(activity, FunSDK.TS("No_Support_Wireless"), Toast.LENGTH_SHORT).show();
                        activity.finish();
                    }
                }
                break;
            case 5131:
                if (msgContent.pData != null && cmd.onParse(ByteConverter.bytesToString(msgContent.pData))
                        && cmd.getRet() >= 0) {
                    if (StringUtils2.isEqual(cmd.getCmdName(), "StartAddDev")) {
                        Toast.makeText(activity, FunSDK.TS("Add_dev_s"), Toast.LENGTH_SHORT).show();
                    }
                    // Every successful command reloads the list.
                    requestDevices();
                }
                break;
            default:
                break;
        }
        return 0;
    }
}
