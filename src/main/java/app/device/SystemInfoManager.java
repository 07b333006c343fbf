/*
 * Fetches and caches the SystemInfo of a device or channel, keyed by devId_sn, and delivers it to
 * one listener per request. getSystemInfo answers from the cache or sends a FunSDK request whose
 * seq is the hash of devId_sn, storing the listener and the id under that seq. OnFunSDKResult
 * removes both, parses the reply, caches the bean and calls the listener once.
 */
package app.device;

import android.os.Message;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.bean.HandleConfigData;
import com.lib.bean.SystemInfoBean;
import com.mobile.myeye.MyEyeApplication;

import app.util.DeviceConstants;

import config.ByteConverter;

import java.util.HashMap;

public class SystemInfoManager implements IFunSDKResult {

    public interface SystemInfoListener {
        void onSystemInfo(int sn, SystemInfoBean info);
    }

    public static SystemInfoManager instance;

    public int sdkId;

    public HashMap<String, SystemInfoBean> infoCache = new HashMap<>();
    /**
     * Holds one listener per seq, so a second request for the same id before the reply replaces
     * the first listener, which is then never called.
     */
    public HashMap<Integer, SystemInfoListener> callbacks = new HashMap<>();

    public HashMap<Integer, String> seqToKey = new HashMap<>();

    public static synchronized SystemInfoManager getInstance() {
        if (instance == null)
            instance = new SystemInfoManager();
        return instance;
    }

    public SystemInfoManager() {
        sdkId = FunSDK.GetId(sdkId, this);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        int seq = msgContent.seq;
        // Both entries are removed up front, so each request gets at most one callback even if
        // parsing fails.
        String key = seqToKey.remove(seq);
        SystemInfoListener listener = callbacks.remove(seq);
        try {
            String[] names = key.split("_");
            int sn = Integer.parseInt(names[1]);
            // A failed request reports its channel with a null bean.
            if (msg.arg1 < 0) {
                if (listener != null)
                    listener.onSystemInfo(sn, null);
                return 0;
            }
            // Multi-channel requests reply under the per-channel CameraVersionInfo name, so both
            // request forms are parsed here as a SystemInfoBean.
            if ("SystemInfo".equals(msgContent.str) || HandleConfigData.getFullName("CameraVersionInfo", sn).equals(msgContent.str)) {
                HandleConfigData msgData = new HandleConfigData();
                if (msgData
                        .getDataObj(ByteConverter.bytesToString(msgContent.pData), SystemInfoBean.class)) {
                    SystemInfoBean bean = (SystemInfoBean) msgData.getObj();
                    infoCache.put(key, bean);
                    seqToKey.remove(seq);
                    callbacks.remove(seq);
                    if (listener != null)
                        listener.onSystemInfo(sn, bean);
                    return 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Unrecognised names, parse failures and exceptions all end here and are reported as
        // channel -1 with no bean.
        if (listener != null)
            listener.onSystemInfo(-1, null);
        return 0;
    }

    public SystemInfoBean getSystemInfo(String devId, int sn, SystemInfoListener listener) {
        String finalId = devId + "_" + sn;
        if (infoCache.containsKey(finalId)) {
            SystemInfoBean bean = infoCache.get(finalId);
            if (listener != null)
                listener.onSystemInfo(sn, bean);
            return bean;
        }

        // A cache miss with no listener returns null and sends no request.
        if (listener == null)
            return null;

        // A channel (sn 0 or above) of a multi-channel device is queried with a per-channel
        // CameraVersionInfo command and a 5 second timeout; otherwise the whole SystemInfo config
        // is read with an 8 second timeout.
        if (sn >= 0 && DeviceConstants.hasMultipleChannels(MyEyeApplication.getInstance().getApplicationContext(), devId)) {
            FunSDK.DevCmdGeneral(sdkId, devId, 1042,
                    HandleConfigData.getFullName("CameraVersionInfo", sn), sn, 4 * 1024, null, 5 * 1000, finalId.hashCode());
        } else {
            FunSDK.DevGetConfigByJson(sdkId, devId, "SystemInfo", 1024, sn, 8 * 1000, finalId.hashCode());
        }
        callbacks.put(finalId.hashCode(), listener);
        seqToKey.put(finalId.hashCode(), finalId);
        return null;
    }
}
