/*
 * Registers itself with FunSDK as a result receiver and turns the replies into updates of a shared
 * device list, a cached channel-name map and per-device preference flags. Most requests carry the
 * device's index in the list as seq, and each handler in OnFunSDKResult uses ex.seq to find that
 * device again, so the list must keep its order between a request and its reply. A successful
 * SystemInfo reply chains further requests: channel names, ChannelSystemFunction, the server's
 * "dev.pass.security" ability and, for qualifying devices, SystemFunction. Online states are
 * queried in one batch by queryAllDeviceStates and counted in the 5009 case until every device has
 * replied. The handle taken in the constructor stays registered until unregister is called.
 */
package app.devices;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.bean.ChannelSystemFunction;
import com.lib.bean.DEV_SystemInfo_JSON;
import com.lib.bean.GetSafetyAbility;
import com.lib.bean.HandleConfigData;
import com.lib.bean.SysDevAbilityInfoBean;
import com.lib.bean.SystemFunctionBean;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_ChannelNameConfigAll;

import app.device2.DeviceManager;
import app.util.AppUtils;
import app.util.ObjectCache;
import app.util.PreferenceStore;
import ui.ErrorReporter;
import ui.dialog.LoadingDialog;
import config.ByteConverter;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceListModel implements IFunSDKResult {
    /**
     * Name of the serialized cache holding a map from device id to channel-name config. Each
     * successful channel-name reply rewrites it, and loadCachedChannels reads it.
     */
    public String cacheFileName = "ChannelFile";
    /**
     * Shared by the SystemInfo and SystemFunction branches. getObj returns the object from the
     * last getDataObj call, so it is read right after a successful parse.
     */
    public HandleConfigData<Object> parser;
    public Context context;
    /**
     * Passed to every FunSDK call so that replies come back to OnFunSDKResult. It is released by
     * unregister.
     */
    public int handle;
    /**
     * Indexed by the seq values sent with per-device requests, so replies resolve through
     * devices.get(ex.seq).
     */
    public List<SDBDeviceInfo> devices;
    public DeviceListListener listener;
    /**
     * Non-null only while one update or cache lookup runs and reset to null afterwards, so each
     * use reloads the map from the file.
     */
    public HashMap<String, SDK_ChannelNameConfigAll> channelConfigs;
    public int respondedCount = 0;

    public DeviceListModel(Context context, List<SDBDeviceInfo> devices) {
        this.context = context;
        handle = FunSDK.RegUser(this);
        parser = new HandleConfigData<>();
        this.devices = devices;
    }

    /**
     * requestSystemInfo overwrites this. It decides whether requestSystemFunction shows a dialog
     * and whether failures in the 5100 and 5128 cases reach any error path.
     */
    public boolean showLoading = true;
    /**
     * Consulted only when showLoading is also true.
     */
    public boolean showError;
    /**
     * Receives the device index for the two specific SystemInfo error codes handled in the 5128
     * case.
     */
    public DeviceErrorListener errorListener;

    /**
     * Dispatches on msg.what. msg.arg1 is the result, negative on failure. ex.seq is usually the
     * device index, ex.str names the config or holds an id, and ex.pData is the payload. The
     * method returns 0 in every case.
     */
    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        switch (msg.what) {
            // 设备在线状态
            case 5009:
                // Every reply to the batched query (seq 0) counts, including failed ones. Replies
                // to the retry sent below carry seq 1 and are not counted. So with 3 devices the
                // third batched reply of any kind fires onAllStatesReceived and resets the count to 0.
                if (ex.seq == 0) respondedCount++;
                System.out.println("abc------DeviceListModel   " + respondedCount);
                // Because a failed batched reply also counts, the listener can fire even if some
                // devices never reported a state.
                if (respondedCount == devices.size()) {
                    if (listener != null) {
                        listener.onAllStatesReceived(true);
                    }
                    // Resetting here lets the next queryAllDeviceStates batch count from zero.
                    // Without the reset, the count would pass devices.size() and never match
                    // again.
                    respondedCount = 0;
                }
                // A negative result re-queries only that device, once, with seq 1. ex.str holds
                // its id, and the trailing ';' keeps the list format used in queryAllDeviceStates.
                if (msg.arg1 < 0) {
                    if (ex.seq == 0) FunSDK.SysGetDevState(handle, ex.str + ";", 1);
                } else {
                    // Matches the device by id string rather than by seq, because every batched
                    // reply carries seq 0.
                    for (SDBDeviceInfo bean : devices) {
                        if (ByteConverter.bytesToString(bean.st_0_Devmac).equals(ex.str)) {
                            // In this branch arg1 is at least 0, so 0 marks the device offline and
                            // any positive value marks it online.
                            bean.isOnline = msg.arg1 != 0;
                        }
                    }
                }
                return 0;
            // 通道名称
            case 5100: {
                // Dismissed on every channel-name reply, whether it succeeded or failed.
                LoadingDialog.dismiss();

                // On success arg1 is the channel count, so a count of zero is treated like a
                // failure.
                if (msg.arg1 <= 0) {
                    if (listener != null) {
                        listener.onChannelNames(false, ex);
                    }
                    if (showLoading) {
                        if (showError) {
                            ErrorReporter.getInstance().handleError(msg.what, msg.arg1, ex.str, false);
                        }
                    }
                    return 0;
                }

                // If the count is positive but there is no payload, nothing is updated and no
                // listener fires.
                if (ex.pData != null) {
                    SDK_ChannelNameConfigAll chnName = DeviceManager.getInstance().parseChannelNames(ex.pData);
                    // The count from arg1 replaces whatever nChnCount the parsed payload held.
                    chnName.nChnCount = msg.arg1;

                    if (channelConfigs == null) {
                        // An unreadable cache yields null and falls back to an empty map, so one
                        // bad file does not block saving the new entry.
                        if (ObjectCache.hasCacheFile(context, cacheFileName)) {
                            channelConfigs = (HashMap<String, SDK_ChannelNameConfigAll>) ObjectCache.loadSerializable(context, cacheFileName);
                            if (channelConfigs == null)
                                channelConfigs = new HashMap<>();
                        } else {
                            channelConfigs = new HashMap<>();
                        }
                    }

                    // Replaces any earlier entry for this device id. The device is looked up by
                    // ex.seq, the index given to DevGetChnName.
                    channelConfigs.put(ByteConverter.bytesToString(devices.get(ex.seq).st_0_Devmac), chnName);

                    // The whole map is written back and then dropped, so the file is the only copy
                    // kept between replies.
                    ObjectCache.saveSerializable(context, channelConfigs, cacheFileName);
                    channelConfigs = null;
                    SDBDeviceInfo bean = devices.get(ex.seq);
                    bean.setChannel(chnName);
                    // A channel-name reply means the device answered, so it is marked online even
                    // if the 5009 query said otherwise.
                    bean.isOnline = true;

                    // 触发通道名称通知
                    if (listener != null) {
                        listener.onChannelNames(true, ex);
                    }
                }
            }
            break;
            // JSON配置
            case 5128: {
                LoadingDialog.dismiss();
                // Failures notify the listener first. Error reporting then runs only when
                // showLoading is set.
                if (msg.arg1 < 0) {
                    if (listener != null) {
                        listener.onSystemInfo(false, ex);
                    }
                    if (showLoading) {
                        // These two codes go to errorListener with the device index instead of the
                        // generic reporter. Every other code is reported only when showError is
                        // also set.
                        switch (msg.arg1) {
                            case -11301:
                            case -11318:
                                if (errorListener != null) {
                                    errorListener.onError(ex.seq);
                                }
                                break;
                            default:
                                if (showError) {
                                    ErrorReporter.getInstance().handleError(msg.what, msg.arg1, ex.str, false);
                                }
                                break;
                        }
                    }
                } else {
                    // A successful reply with a null or empty payload is ignored.
                    if (ex.pData != null) if (ex.pData.length > 0) {
                        // ex.str names which configuration this reply belongs to, and selects
                        // between the SystemInfo and SystemFunction branches.
                        if (ex.str.equals("SystemInfo")) {
                            // 先取出设备系统信息
                            if (parser.getDataObj(ByteConverter.bytesToString(ex.pData), DEV_SystemInfo_JSON.class)) {
                                DEV_SystemInfo_JSON systemInfo = (DEV_SystemInfo_JSON) parser.getObj();
                                // The parsed info is stored under the device's serial number
                                // together with msg.arg2.
                                DeviceManager.getInstance().setSystemInfo(systemInfo.getSerialNo(), systemInfo, msg.arg2);
                                SDBDeviceInfo bean = devices.get(ex.seq);
                                if (bean != null) {
                                    // All three follow-up requests reuse ex.seq, so their replies
                                    // resolve to the same device: the 5100 case gets the channel
                                    // names, the ChannelSystemFunction branch of the 5131 case
                                    // gets the command result, and the 5073 case gets the server
                                    // ability.
                                    FunSDK.DevGetChnName(handle, ByteConverter.bytesToString(bean.st_0_Devmac), "",
                                            "", ex.seq);

                                    FunSDK.DevCmdGeneral(handle, ByteConverter.bytesToString(bean.st_0_Devmac), 1362,
                                            "ChannelSystemFunction", 0, 5000, null, -1, ex.seq);

                                    SysDevAbilityInfoBean abilityInfoBean = new SysDevAbilityInfoBean(ByteConverter.bytesToString(bean.st_0_Devmac));
                                    FunSDK.SysGetDevAbilitySetFromServer(handle, abilityInfoBean.getSendJson(context, "dev.pass.security"), ex.seq);

                                    // When arg2 is 2 or the id fails isValidKey, the MultiChannel
                                    // flag is forced to 0 and SystemFunction is never requested.
                                    // Otherwise the flag is written once the SystemFunction reply
                                    // arrives.
                                    if (msg.arg2 == 2 || !AppUtils.isValidKey(ByteConverter.bytesToString(bean.st_0_Devmac))) {
                                        PreferenceStore.getInstance(context).putInt(ByteConverter.bytesToString(bean.st_0_Devmac) + "MultiChannel", 0);
                                    } else {
                                        requestSystemFunction(bean, ex.seq);
                                    }
                                }
                            }
                        } else if ("SystemFunction".equals(ex.str)) {
                            // This payload goes through bytesToJson, while SystemInfo uses
                            // bytesToString.
                            if (parser.getDataObj(ByteConverter.bytesToJson(ex.pData), SystemFunctionBean.class)) {
                                SystemFunctionBean systemFucBean = (SystemFunctionBean) parser.getObj();
                                SDBDeviceInfo bean = devices.get(ex.seq);
                                if (bean != null) {
                                    // 设置是否支持多通道
                                    PreferenceStore.getInstance(context).putInt(ByteConverter.bytesToString(bean.st_0_Devmac) + "MultiChannel",
                                            systemFucBean.EncodeFunction.MultiChannel ? 1 : 0);
                                }
                            }
                        }
                    }
                }
            }
            break;
            // 服务器能力集（弱密码提示）
            case 5073:
                // A failed ability query is dropped without notifying anyone.
                if (msg.arg1 < 0) {
                    return 0;
                }
                // Here ex.str carries the ability JSON and ex.pData carries the device id bytes,
                // unlike the other cases, where pData is the payload.
                if (ex.str != null && ex.str.length() > 0 && ex.pData != null) {
                    try {
                        JSONObject json = new JSONObject(ex.str);
                        if (json.has("dev.pass.security")) {
                            int pwdStrength = json.optInt("dev.pass.security");
                            // Stored as id + "weakPwd_prompt". When the key is absent, any earlier
                            // stored value is left as it was.
                            PreferenceStore.getInstance(context).putInt(ByteConverter.bytesToString(ex.pData) + "weakPwd_prompt", pwdStrength);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            // 密码安全能力
            case 5150: {
                // Failures are only logged, and only when the reply is a GetSafetyAbility one.
                if (msg.arg1 < 0) {
                    if ("GetSafetyAbility".equals(ex.str)) {

                        Log.e("def", "GET_SAFETY_ABILITY:" + msg.arg1);
                    }
                    return 0;
                }
                if ("GetSafetyAbility".equals(ex.str)) {
                    HandleConfigData<GetSafetyAbility> handleConfigData = new HandleConfigData<>();
                    if (handleConfigData.getDataObj(ByteConverter.bytesToJson(ex.pData), GetSafetyAbility.class)) {
                        GetSafetyAbility ability = handleConfigData.getObj();
                        // Guards against a seq outside the list before indexing; other cases here
                        // skip this check.
                        if (ex.seq < devices.size()) {
                            SDBDeviceInfo info = devices.get(ex.seq);
                            if (info != null) {
                                // The stored code is the question value when verifyQRCode is 0 or
                                // 2, and the question value plus 3 when verifyQRCode is 1. For
                                // example, verifyQRCode 1 with question 2 stores 5, and both
                                // fields at 0 store 0. Any other value leaves the stored code
                                // unchanged.
                                if (ability.getQuestion() > 0 || ability.getVerifyQRCode() > 0) {
                                    if (ability.getVerifyQRCode() == 0 || ability.getVerifyQRCode() == 2) {
                                        if (ability.getQuestion() == 0) {
                                            PreferenceStore.getInstance(context).putInt(ByteConverter.bytesToString(info.st_0_Devmac) + "QuestionORVerifyQRCode", 0);
                                        } else if (ability.getQuestion() == 1) {
                                            PreferenceStore.getInstance(context).putInt(ByteConverter.bytesToString(info.st_0_Devmac) + "QuestionORVerifyQRCode", 1);
                                        } else if (ability.getQuestion() == 2) {
                                            PreferenceStore.getInstance(context).putInt(ByteConverter.bytesToString(info.st_0_Devmac) + "QuestionORVerifyQRCode", 2);
                                        }

                                    } else if (ability.getVerifyQRCode() == 1) {
                                        if (ability.getQuestion() == 0) {
                                            PreferenceStore.getInstance(context).putInt(ByteConverter.bytesToString(info.st_0_Devmac) + "QuestionORVerifyQRCode", 3);
                                        } else if (ability.getQuestion() == 1) {
                                            PreferenceStore.getInstance(context).putInt(ByteConverter.bytesToString(info.st_0_Devmac) + "QuestionORVerifyQRCode", 4);
                                        } else if (ability.getQuestion() == 2) {
                                            PreferenceStore.getInstance(context).putInt(ByteConverter.bytesToString(info.st_0_Devmac) + "QuestionORVerifyQRCode", 5);
                                        }
                                    }

                                } else {
                                    PreferenceStore.getInstance(context).putInt(ByteConverter.bytesToString(info.st_0_Devmac) + "QuestionORVerifyQRCode", 0);
                                }
                            }
                        }
                    }
                }
            }
            break;
            // 通道系统能力
            case 5131: {
                // Only successful replies with a payload named ChannelSystemFunction update the
                // device. Failures are ignored.
                if (msg.arg1 >= 0) {
                    if (ex.pData != null && ex.pData.length > 0) {
                        if ("ChannelSystemFunction".equals(ex.str)) {
                            ChannelSystemFunction info = new ChannelSystemFunction();
                            if (info.onParse(ByteConverter.bytesToString(ex.pData), "ChannelSystemFunction")) {
                                SDBDeviceInfo bean = devices.get(ex.seq);
                                // The device comes from ex.seq, the index sent with command 1362
                                // in the SystemInfo branch.
                                bean.SupportIPCTalk = info.getSupportIPCTalk();
                                bean.isSupportPeaInHumanPeds = info.getSupportPeaInHumanPed();
                            }
                        }
                    }
                }
            }
            break;
            default:
                break;
        }
        return 0;
    }

    /**
     * 请求设备的SystemFunction配置
     */
    public void requestSystemFunction(SDBDeviceInfo bean, int idx) {
        // Uses the showLoading value left by the last requestSystemInfo call. The dialog is
        // dismissed when the SystemFunction reply reaches the 5128 case.
        if (showLoading) {
            LoadingDialog.setCancelable(false);
            LoadingDialog.show(FunSDK.TS("Waiting2"));
        }
        // idx is sent as seq so the SystemFunction branch can find the device in the list.
        FunSDK.DevGetConfigByJson(handle, ByteConverter.bytesToString(bean.st_0_Devmac), "SystemFunction", 4096, -1, 8000, idx);
    }

    /**
     * 请求设备的SystemInfo配置
     */
    public void requestSystemInfo(SDBDeviceInfo bean, int idx, boolean loadable, boolean needToast) {
        // Both flags stay in effect for every later reply, including the chained requests, until
        // the next call changes them.
        showLoading = loadable;
        showError = needToast;
        if (loadable) {
            LoadingDialog.setCancelable(false);
            LoadingDialog.show(FunSDK.TS("Waiting2"));
        }
        // idx becomes ex.seq in the 5128 reply, which then drives every follow-up request for this
        // device.
        FunSDK.DevGetConfigByJson(handle, ByteConverter.bytesToString(bean.st_0_Devmac), "SystemInfo", 4096,
                -1, 20000, idx);
    }

    /**
     * Applies cached channel names to devices[index] without querying the device. Returns true
     * only if the cache file exists and has an entry for that device's id. The loaded map is
     * dropped again either way.
     */
    public boolean loadCachedChannels(int index) {
        if (context != null && cacheFileName != null && ObjectCache.hasCacheFile(context, cacheFileName)) {
            channelConfigs = (HashMap<String, SDK_ChannelNameConfigAll>) ObjectCache.loadSerializable(context, cacheFileName);
            if (channelConfigs != null && channelConfigs.get(ByteConverter.bytesToString(devices.get(index).st_0_Devmac)) != null) {
                devices.get(index).setChannel(channelConfigs.get(ByteConverter.bytesToString(devices.get(index).st_0_Devmac)));
                channelConfigs = null;
                return true;
            }
            channelConfigs = null;
        }
        return false;
    }

    /**
     * Releases the handle registered in the constructor.
     */
    public void unregister() {
        FunSDK.UnRegUser(handle);
    }

    public void setListener(DeviceListListener listener) {

        this.listener = listener;
    }

    public void setErrorListener(DeviceErrorListener listener) {
        this.errorListener = listener;
    }

    /**
     * In the code here, onAllStatesReceived is always called with true, and onSystemInfo is called
     * only on failure.
     */
    public interface DeviceListListener {
        void onChannelNames(boolean success, MsgContent msgData);

        void onSystemInfo(boolean success, MsgContent msgData);

        void onAllStatesReceived(boolean showloading);
    }

    public interface DeviceErrorListener {
        /**
         * idx is the device's index in the list, taken from the failing reply's seq.
         */
        void onError(int idx);
    }

    /**
     * Builds one string such as "id1;id2;" with a trailing separator and sends it with seq 0, so
     * that the 5009 case counts the replies. An empty list sends nothing and returns false.
     */
    public boolean queryAllDeviceStates() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < devices.size(); i++) {
            sb.append(ByteConverter.bytesToString(devices.get(i).st_0_Devmac) + ";");
        }
        if (sb.length() > 0) {
            FunSDK.SysGetDevState(handle, sb.toString(), 0);
            return true;
        }
        return false;
    }

}
