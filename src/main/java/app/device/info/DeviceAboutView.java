/*
 * Declares what a device information screen must offer. It covers the device clock and connection
 * type text, the upgrade state, its upload, download and upgrade progress, failure and finish,
 * registering configs as read-only or read-write, and receiving FunSDK messages.
 */
package app.device.info;

import android.content.Context;
import android.os.Message;

import com.lib.MsgContent;
import com.mobile.myeye.device.devabout.view.DeviceAboutActivity;

import devconfig.ConfigParam;

import java.lang.ref.WeakReference;

public interface DeviceAboutView {
    void startDeviceClock(long time);

    void enableUpgradeTouch();

    void addGetOnlyConfig(ConfigParam param);

    void addGetSetConfig(ConfigParam param);

    Context getContext();

    void setDeviceTimeText(String time);

    void setConnectTypeText(String type);

    void setUpgradeStateText(String state);

    void showUpgradeProgress(int progress);

    void setUpgradeRowFocusable(boolean focusable);

    void setProgressVisible(boolean visible);

    void showUploadProgress(int progress);

    void showUpgradeFailed();

    void enableUpgradeClick();

    void onUpgradeFinished(int result);

    void showDownloadProgress(int progress);

    void showLocalUpdateEntry();

    int onFunSdkMessage(Message msg, MsgContent content);

    /**
     * The activity arrives wrapped in a WeakReference, so an implementation gets it without
     * holding a strong reference.
     */
    void handleMessage(WeakReference<DeviceAboutActivity> mContext, Message msg);

    void setUpgradeClickable(boolean clickable);
}
