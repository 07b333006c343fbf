/*
 * Presenter that sends device list operations to FunSDK and handles their asynchronous replies in
 * OnFunSDKResult, which switches on the message id. The handler updates the SDBDeviceInfo entries
 * in deviceList, writes per-device preferences, keeps a serialized channel-name cache file, and
 * reports results to the view. Requests carry a seq that most replies use as an index into
 * deviceList to find their device. A successful SystemInfo reply chains further requests for
 * channel names, channel functions, the password-security ability and, when allowed,
 * SystemFunction. The refreshing, onlineCount, showDialog and logErrors fields carry state from a
 * request to the handling of its replies.
 */
package app.device.channel;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.bean.ChannelSystemFunction;
import com.lib.bean.DEV_SystemInfo_JSON;
import com.lib.bean.GetSafetyAbility;
import com.lib.bean.HandleConfigData;
import com.lib.bean.SysDevAbilityInfoBean;
import com.lib.bean.SystemFunctionBean;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_ChannelNameConfigAll;

import app.util.AppUtils;
import app.util.ObjectCache;
import app.util.PreferenceStore;

import app.device2.DeviceManager;

import devicesettings.DeviceInfoListener;
import devicesettings.DeviceSettingsView;


import ui.ErrorReporter;
import ui.dialog.LoadingDialog;

import config.ByteConverter;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements DeviceInfoListener and registers itself with FunSDK.GetId, so replies to every call
 * made with getSdkId() come back to OnFunSDKResult.
 */
public class DeviceChannelPresenter implements DeviceInfoListener {
    public DeviceSettingsView view;
    public List<SDBDeviceInfo> deviceList;
    /**
     * True only between requestDeviceState and the 5009 reply that ends that refresh; while it is
     * set, state replies are not counted toward onlineCount.
     */
    public boolean refreshing = false;
    /**
     * Name of the serialized file holding a map from device id string to its channel names;
     * loadCachedChannels reads it and each channel name reply rewrites it.
     */
    public String cacheFileName = "ChannelFile";
    /**
     * Only non-null while the cache file is being read or written; every path sets it back to
     * null, so each use loads the file again.
     */
    public HashMap<String, SDK_ChannelNameConfigAll> channelCache;

    public DeviceChannelPresenter(DeviceSettingsView view, List<SDBDeviceInfo> deviceList) {
        this.view = view;
        this.deviceList = deviceList;
    }

    @Override
    public void addDevice(SDBDeviceInfo sdbDeviceInfo) {
        FunSDK.SysAddDevice(getSdkId(), ByteConverter.structToBytes(sdbDeviceInfo), "", "", 0);
        // Stores the struct's login name and password locally for that device id, so later
        // connections to it use them.
        FunSDK.DevSetLocalPwd(ByteConverter.bytesToString(sdbDeviceInfo.st_0_Devmac), ByteConverter.bytesToString(sdbDeviceInfo.st_4_loginName), ByteConverter.bytesToString(sdbDeviceInfo.st_5_loginPsw));
    }

    @Override
    public void requestDeviceState(SDBDeviceInfo sdbDeviceInfo, int seq) {
        view.showLoading(false, FunSDK.TS("Waiting2"));
        // Set before the query is sent so the 5009 reply ends this single refresh instead of
        // counting toward a full query.
        refreshing = true;
        FunSDK.SysGetDevState(getSdkId(), ByteConverter.bytesToString(sdbDeviceInfo.st_0_Devmac), seq);
    }

    @Override
    public void changeDevice(SDBDeviceInfo sdbDeviceInfo, int seq) {
        FunSDK.SysChangeDevInfo(getSdkId(), ByteConverter.structToBytes(sdbDeviceInfo), "", "", seq);
        FunSDK.DevSetLocalPwd(ByteConverter.bytesToString(sdbDeviceInfo.st_0_Devmac), ByteConverter.bytesToString(sdbDeviceInfo.st_4_loginName), ByteConverter.bytesToString(sdbDeviceInfo.st_5_loginPsw));
        // Logs the device out after its info and local password change, so a session opened with
        // the old login is not kept.
        FunSDK.DevLogout(getSdkId(), ByteConverter.bytesToString(sdbDeviceInfo.st_0_Devmac), 0);
    }

    /**
     * Starting value handed to FunSDK.GetId; it is replaced by whatever id GetId returns.
     */
    public int sdkId = 0x00FF00FF;

    /**
     * Each call passes the current id and this listener back to GetId and keeps the result. The
     * method is synchronized so two callers cannot interleave the read and the write of sdkId.
     */
    public synchronized int getSdkId() {
        sdkId = FunSDK.GetId(sdkId, this);
        return sdkId;
    }

    /**
     * Counts successful state replies during a full query; queryAllDeviceStates resets it, and it
     * returns to 0 once it reaches deviceList.size().
     */
    public int onlineCount;

    @Override
    public void deleteDevice(SDBDeviceInfo sdbDeviceInfo, int seq) {
        FunSDK.SysDeleteDev(getSdkId(), ByteConverter.bytesToString(sdbDeviceInfo.st_0_Devmac), "", "", seq);
    }

    /**
     * Set by requestSystemInfo. These flags decide whether later failures show a dialog and
     * report errors, and whether requestSystemFunction shows its dialog.
     */
    public boolean showDialog;
    public boolean logErrors;

    @Override
    public void requestSystemInfo(SDBDeviceInfo sdbDeviceInfo, int seq, boolean showDialog, boolean logErrors) {
        this.showDialog = showDialog;
        this.logErrors = logErrors;
        if (showDialog) {
            view.showLoading(false, FunSDK.TS("Waiting2"));
        }
        // The reply arrives in the 5128 case with str "SystemInfo", where seq is used as an index
        // into deviceList.
        FunSDK.DevGetConfigByJson(getSdkId(), ByteConverter.bytesToString(sdbDeviceInfo.st_0_Devmac), "SystemInfo", 4096, -1, 20000, seq);
    }

    @Override
    public boolean loadCachedChannels(Context context, int seq) {
        if (context != null && cacheFileName != null) {
            if (ObjectCache.hasCacheFile(context, cacheFileName)) {
                channelCache = (HashMap<String, SDK_ChannelNameConfigAll>) ObjectCache.loadSerializable(context, cacheFileName);
                if (channelCache != null && channelCache.get(ByteConverter.bytesToString(deviceList.get(seq).st_0_Devmac)) != null) {
                    deviceList.get(seq).setChannel(channelCache.get(ByteConverter.bytesToString(deviceList.get(seq).st_0_Devmac)));
                    channelCache = null;
                    return true;
                }
                // The loaded map is released even when it has no entry for this device.
                channelCache = null;
            }
        }
        return false;
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // Every path returns 0. In most cases a negative arg1 marks a failed request.
        switch (msg.what) {
            case 5004:
                view.onDeviceAdded(msg.arg1 < 0 ? false : true, msg.what, msg.arg1, msgContent.str);
                break;
            case 5005:
                view.onDeviceEdited(msg.arg1 < 0 ? false : true, msgContent.seq);
                break;
            case 5006:
                if (msg.arg1 < 0) {
                    // A failed delete always reports its error, whatever showDialog and logErrors
                    // hold.
                    ErrorReporter.getInstance().showError(msg.what, msg.arg1, msgContent.str, false);
                    view.onDeviceDeleted(false, msgContent.seq);
                    break;
                }
                view.onDeviceDeleted(true, msgContent.seq);
                break;
            case 5009:
                if (!refreshing && (msg.arg1 >= 0 || msgContent.seq == -1)) {
                    // With 3 devices, the third reply calls onDeviceStatesLoaded(true) and resets
                    // the count to 0. Replies that fail are not counted; the reply to their one
                    // retry is.
                    if (++onlineCount == deviceList.size()) {
                        view.onDeviceStatesLoaded(true);
                        onlineCount = 0;
                    }
                }
                if (msg.arg1 < 0) {
                    // On failure the state query is sent again once for that one id, with ";"
                    // appended and seq -1. A failed retry ends a single-device refresh.
                    if (msgContent.seq != -1) {
                        FunSDK.SysGetDevState(getSdkId(), msgContent.str + ";", -1);
                    } else if (refreshing) {
                        view.onDeviceStatesLoaded(true);
                        refreshing = false;
                    }
                    break;
                }
                for (SDBDeviceInfo item : deviceList) {
                    if (ByteConverter.bytesToString(item.st_0_Devmac).equals(msgContent.str)) {
                        // A non-zero arg1 marks every entry with a matching id online; zero marks
                        // it offline.
                        item.isOnline = msg.arg1 != 0;
                    }
                }
                // A refresh started by requestDeviceState ends on its first reply that gets past
                // the failure check, or on its failed retry above.
                if (refreshing) {
                    view.onDeviceStatesLoaded(true);
                    refreshing = false;
                }
                break;
            case 5073:
                if (msg.arg1 < 0) {
                    // A failed ability query is ignored without touching preferences.
                    return 0;
                }
                // str holds the JSON reply and pData holds the device id. For example,
                // {"dev.pass.security":1} stores 1 under the id followed by "weakPwd_prompt".
                if (msgContent.str != null && msgContent.str.length() > 0 && msgContent.pData != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(msgContent.str);
                        if (jsonObject.has("dev.pass.security")) {
                            int val = jsonObject.optInt("dev.pass.security");
                            PreferenceStore
                                    .getInstance(view.getContext())
                                    .putInt(ByteConverter.bytesToString(msgContent.pData) + "weakPwd_prompt", val);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 5150:
                if (msg.arg1 < 0) {
                    if ("GetSafetyAbility".equals(msgContent.str)) {
                        // A failure is only logged; nothing is stored.
                        Log.e("devlog", "GET_SAFETY_ABILITY:" + msg.arg1);
                    }
                } else {
                    if ("GetSafetyAbility".equals(msgContent.str)) {
                        HandleConfigData<GetSafetyAbility> data = new HandleConfigData<>();
                        // If pData does not parse as a GetSafetyAbility, the case ends without
                        // storing anything.
                        if (!data.getDataObj(ByteConverter.bytesToJson(msgContent.pData), GetSafetyAbility.class))
                            break;
                        GetSafetyAbility safetyAbility =
                                data.getObj();
                        // Here seq is a hash looked up through DeviceManager, not an index into
                        // deviceList.
                        SDBDeviceInfo deviceInfo = DeviceManager.getInstance().findDeviceByHash(msgContent.seq);
                        if (deviceInfo != null) {
                            // Maps the two abilities to a single stored value. When both are at
                            // most 0 the value is 0. When VerifyQRCode is 0 or 2, Question 0, 1 or
                            // 2 is stored unchanged. When VerifyQRCode is 1, Question plus 3 is
                            // stored, so Question 2 gives 5. Any other combination stores nothing.
                            if (safetyAbility.getQuestion() <= 0 && safetyAbility.getVerifyQRCode() <= 0) {
                                PreferenceStore.getInstance(view.getContext())
                                        .putInt(ByteConverter.bytesToString(deviceInfo.st_0_Devmac) + "QuestionORVerifyQRCode", 0);
                            } else if (safetyAbility.getVerifyQRCode() == 0 || safetyAbility.getVerifyQRCode() == 2) {
                                if (safetyAbility.getQuestion() == 0) {
                                    PreferenceStore.getInstance(view.getContext())
                                            .putInt(ByteConverter.bytesToString(deviceInfo.st_0_Devmac) + "QuestionORVerifyQRCode", 0);
                                } else if (safetyAbility.getQuestion() == 1) {
                                    PreferenceStore.getInstance(view.getContext())
                                            .putInt(ByteConverter.bytesToString(deviceInfo.st_0_Devmac) + "QuestionORVerifyQRCode", 1);
                                } else if (safetyAbility.getQuestion() == 2) {
                                    PreferenceStore.getInstance(view.getContext())
                                            .putInt(ByteConverter.bytesToString(deviceInfo.st_0_Devmac) + "QuestionORVerifyQRCode", 2);
                                }
                            } else if (safetyAbility.getVerifyQRCode() == 1) {
                                if (safetyAbility.getQuestion() == 0) {
                                    PreferenceStore.getInstance(view.getContext())
                                            .putInt(ByteConverter.bytesToString(deviceInfo.st_0_Devmac) + "QuestionORVerifyQRCode", 3);
                                } else if (safetyAbility.getQuestion() == 1) {
                                    PreferenceStore.getInstance(view.getContext())
                                            .putInt(ByteConverter.bytesToString(deviceInfo.st_0_Devmac) + "QuestionORVerifyQRCode", 4);
                                } else if (safetyAbility.getQuestion() == 2) {
                                    PreferenceStore.getInstance(view.getContext())
                                            .putInt(ByteConverter.bytesToString(deviceInfo.st_0_Devmac) + "QuestionORVerifyQRCode", 5);
                                }
                            }
                        }
                    }
                }
                break;
            case 5131:
                // Only a successful reply with non-empty data is read; failures are ignored.
                if (msg.arg1 >= 0 && msgContent.pData != null && msgContent.pData.length > 0) {
                    if ("ChannelSystemFunction".equals(msgContent.str)) {
                        ChannelSystemFunction csf = new ChannelSystemFunction();
                        if (csf.onParse(ByteConverter.bytesToString(msgContent.pData), "ChannelSystemFunction")) {
                            // 获取是否支持对讲
                            SDBDeviceInfo sdbDeviceInfo = deviceList.get(msgContent.seq);
                            // seq is the deviceList index passed with the DevCmdGeneral request in
                            // the SystemInfo branch below.
                            sdbDeviceInfo.SupportIPCTalk = csf.getSupportIPCTalk();
                            sdbDeviceInfo.isSupportPeaInHumanPeds = csf.getSupportPeaInHumanPed();

                        }
                    }
                }
                break;
            case 5128:
                // The view's loading dialog is dismissed for both success and failure.
                this.view.dismiss();
                if (msg.arg1 < 0) {
                    // The view hears of the failure before any dialog handling, even when
                    // showDialog is false.
                    this.view.onSystemInfoLoaded(false, msgContent.seq);
                    if (showDialog) {
                        // These codes show the login dialog (type 2 or 3) and return before any
                        // error report. They are only handled when showDialog is set.
                        if (msg.arg1 == -11301 || msg.arg1 == -11318) {
                            this.view.showLoginDialog(msgContent.seq, msg.what, 2);
                            return 0;
                        }
                        if (msg.arg1 == -11302) {
                            this.view.showLoginDialog(msgContent.seq, msg.what, 3);
                            return 0;
                        }
                        if (logErrors) {
                            ErrorReporter
                                    .getInstance()
                                    .showError(msg.what, msg.arg1, msgContent.str, false);
                        }
                    }
                } else if (msgContent.pData != null && msgContent.pData.length > 0) {
                    // str is dereferenced directly here, so this branch expects it to be non-null.
                    if (msgContent.str.equals("SystemInfo")) {
                        HandleConfigData<DEV_SystemInfo_JSON> data = new HandleConfigData<>();
                        if (data.getDataObj(ByteConverter.bytesToString(msgContent.pData), DEV_SystemInfo_JSON.class)) {
                            DEV_SystemInfo_JSON json = data.getObj();
                            String id = json.getSerialNo();
                            // The system info is stored by serial number together with arg2 before
                            // the seq bounds check, so even a reply with an out-of-range seq is
                            // kept.
                            DeviceManager.getInstance().setSystemInfo(id, json, msg.arg2);
                            // Ignore replies whose seq lies outside the device list
                            if (msgContent.seq > deviceList.size() - 1) {
                                return 0;
                            }
                            SDBDeviceInfo sdbDeviceInfo = deviceList.get(msgContent.seq);
                            if (sdbDeviceInfo != null) {
                                // Chains three requests with the same seq: channel names (handled
                                // in case 5100), ChannelSystemFunction through command 1362 (case
                                // 5131), and the "dev.pass.security" ability from the server (case
                                // 5073).
                                FunSDK.DevGetChnName(this.getSdkId(), ByteConverter.bytesToString(sdbDeviceInfo.st_0_Devmac), "", "", msgContent.seq);
                                FunSDK.DevCmdGeneral(getSdkId(), ByteConverter.bytesToString(sdbDeviceInfo.st_0_Devmac), 1362, "ChannelSystemFunction", 0, 5000, null, -1, msgContent.seq);
                                SysDevAbilityInfoBean sysDevAbilityInfo = new SysDevAbilityInfoBean(ByteConverter.bytesToString(sdbDeviceInfo.st_0_Devmac));
                                FunSDK.SysGetDevAbilitySetFromServer(getSdkId(), sysDevAbilityInfo.getSendJson(this.view.getContext(), "dev.pass.security"), msgContent.seq);
                                // When arg2 is 2 or the id fails AppUtils.isValidKey, MultiChannel
                                // is stored as 0 without querying. Otherwise the SystemFunction
                                // reply sets it in the branch below.
                                if (msg.arg2 == 2 || !AppUtils.isValidKey(ByteConverter.bytesToString(sdbDeviceInfo.st_0_Devmac))) {
                                    PreferenceStore
                                            .getInstance(view.getContext())
                                            .putInt(ByteConverter.bytesToString(sdbDeviceInfo.st_0_Devmac) + "MultiChannel", 0);
                                } else {
                                    requestSystemFunction(sdbDeviceInfo, msgContent.seq);
                                }
                            }
                        }
                    } else if ("SystemFunction".equals(msgContent.str)) {
                        HandleConfigData<SystemFunctionBean> data = new HandleConfigData<>();
                        if (!data.getDataObj(ByteConverter.bytesToJson(msgContent.pData), SystemFunctionBean.class))
                            break;
                        SystemFunctionBean bean = data.getObj();
                        // seq again indexes deviceList, but this branch has no bounds check like
                        // the SystemInfo branch.
                        SDBDeviceInfo sdbDeviceInfo = deviceList.get(msgContent.seq);
                        if (sdbDeviceInfo != null) {
                            PreferenceStore
                                    .getInstance(view.getContext())
                                    .putInt(ByteConverter.bytesToString(sdbDeviceInfo.st_0_Devmac) + "MultiChannel", bean.EncodeFunction.MultiChannel ? 1 : 0);
                        }
                    }
                }
                break;
            case 5100:
                LoadingDialog.dismissLoading();
                // Here an arg1 of 0 also counts as failure, unlike the other cases, which test
                // arg1 < 0.
                if (msg.arg1 <= 0) {
                    this.view.onChannelsLoaded(false, msgContent.seq);

                    if (showDialog) {
                        if (logErrors) {
                            ErrorReporter.getInstance().showError(
                                    msg.what,
                                    msg.arg1,
                                    msgContent.str, false);
                        }
                    }
                } else {
                    if (msgContent.pData != null) {
                        SDK_ChannelNameConfigAll allChannel = DeviceManager.getInstance().parseChannelNames(msgContent.pData);
                        // The channel count from arg3 overwrites whatever count was parsed from
                        // the data.
                        allChannel.nChnCount = msgContent.arg3;
                        // The existing file is loaded first so entries for other devices survive
                        // the rewrite. A missing file or a failed load starts an empty map.
                        if (channelCache == null) {
                            if (ObjectCache.hasCacheFile(view.getContext(), cacheFileName)) {
                                channelCache = (HashMap<String, SDK_ChannelNameConfigAll>) ObjectCache.loadSerializable(view.getContext(), cacheFileName);
                                if (channelCache == null) {
                                    channelCache = new HashMap<>();
                                }
                            } else {
                                channelCache = new HashMap<>();
                            }
                        }
                        channelCache.put(ByteConverter.bytesToString(deviceList.get(msgContent.seq).st_0_Devmac), allChannel);
                        // The whole map is written back to the file, then released.
                        ObjectCache.saveSerializable(view.getContext(), channelCache, cacheFileName);
                        channelCache = null;

                        SDBDeviceInfo sdbDeviceInfo = deviceList.get(msgContent.seq);
                        sdbDeviceInfo.setChannel(allChannel);
                        // A successful channel name reply also marks the device online.
                        sdbDeviceInfo.isOnline = true;
                        this.view.onChannelsLoaded(true, msgContent.seq);
                        // Unlike the other preference keys, this one puts the id after its prefix.
                        PreferenceStore
                                .getInstance(view.getContext())
                                .putInt("device_chn_count" + ByteConverter.bytesToString(sdbDeviceInfo.st_0_Devmac), msgContent.arg3);
                    }
                }
                break;
        }
        return 0;
    }

    /**
     * Only shows the loading dialog when the last requestSystemInfo asked for dialogs. The reply
     * reaches the "SystemFunction" branch of case 5128.
     */
    public void requestSystemFunction(SDBDeviceInfo sdbDeviceInfo, int seq) {
        if (showDialog) {
            this.view.showLoading(false, FunSDK.TS("Waiting2"));
        }
        // 0x1000 is the same buffer size as the 4096 used by requestSystemInfo; only the timeout
        // argument differs.
        FunSDK.DevGetConfigByJson(getSdkId(), ByteConverter.bytesToString(sdbDeviceInfo.st_0_Devmac), "SystemFunction", 0x1000, -1, 8000, seq);
    }

    @Override
    public boolean queryAllDeviceStates() {
        // Joins every device id with a trailing ";", so two devices A and B give "A;B;" in a
        // single request.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < deviceList.size(); i++) {
            builder.append(ByteConverter.bytesToString(deviceList.get(i).st_0_Devmac)).append(";");
        }
        // Only with devices is the "refresh_device_list" dialog shown and the query sent (true). An
        // empty list shows no dialog, sends nothing and returns false, so no timer closes one.
        if (builder.length() > 0) {
            view.showLoading(false, FunSDK.TS("refresh_device_list"));
            // Clearing refreshing and onlineCount makes each successful 5009 reply count toward
            // this full query until all devices have answered.
            refreshing = false;
            onlineCount = 0;
            FunSDK.SysGetDevState(getSdkId(), builder.toString(), 0);
            return true;
        }
        return false;
    }
}
