package app.device.info;

import android.content.Context;
import android.os.Message;

import com.lib.MsgContent;
import com.mobile.myeye.device.devabout.view.DeviceAboutActivity;

import devconfig.ConfigParam;

import java.lang.ref.WeakReference;

/**
 * View contract for the device about screen. Messages arrive through onFunSdkMessage and
 * handleMessage; the latter holds the activity only through a weak reference.
 */
public interface DeviceAboutView {
    void setUpdateTime(long time);

    void showSaveDialog();

    void showSystemInfo(ConfigParam param);

    void showDeviceInfo(ConfigParam param);

    Context getContext();

    void setVersionText(String version);

    void setDeviceName(String name);

    void setSerialText(String serial);

    void setStatusRes(int res);

    void setDhcpEnabled(boolean enabled);

    void setSwitchEnabled(boolean enabled);

    void setProgress2(int pos);

    void showDisconnected();

    void showNetError();

    void setTitleRes(int res);

    void setErrorRes(int res);

    void finishView();

    int onFunSdkMessage(Message msg, MsgContent content);

    void handleMessage(WeakReference<DeviceAboutActivity> mContext, Message msg);

    void setLoading(boolean loading);
}
