package app.devconfig;

import app.device.AbilityManager;

import android.os.Message;

import alarm.view.AlarmResultCallback;
import alarm.view.AlarmSettingsView;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.bean.HandleConfigData;
import com.lib.bean.SystemFunctionBean;

import app.util.PreferenceStore;
import util.StringUtils2;

import app.device2.DeviceManager;

import org.json.JSONException;
import org.json.JSONObject;

import config.ByteConverter;

import ui.ErrorReporter;

/**
 * Decides which video-management items are shown, using device configs fetched through FunSDK
 * and ability checks, and shows or dismisses the loading dialog meanwhile.
 */
public class SystemConfigPresenter implements AlarmResultCallback, AbilityManager.AbilityListener {

    public AlarmSettingsView view;
    public int sdkId = 0xff00ff;
    public AbilityManager manager;

    public SystemConfigPresenter(AlarmSettingsView view) {
        this.view = view;
        // The id returned here tags the requests in onAlarmConfigLoaded, so their replies arrive
        // in OnFunSDKResult.
        this.sdkId = FunSDK.GetId(this.sdkId, this);
        manager = AbilityManager.getInstance();
        // Registered so that checkAbility results come back through onAbilityResult.
        manager.addListener(this);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        switch (msg.what) {
            case 5128: {
                // On failure the loading dialog is dismissed too, the same as on the success path.
                if (msg.arg1 < 0) {
                    // Camera.Param failing with -11406 only hides the image-config item; every other
                    // failure goes to the error reporter.
                    if (msgContent.str.equals("Camera.Param") && msg.arg1 == -11406) {
                        view.setImageConfigVisible(false);
                    } else {
                        ErrorReporter.getInstance().handleError(msg.what, msg.arg1, msgContent.str, true);
                    }
                    view.setLoadingVisible(false);
                    break;
                }
                if (msgContent.pData != null && msgContent.pData.length > 0) {
                    if (msgContent.str.equals("SystemFunction")) {
                        HandleConfigData<SystemFunctionBean> msgData = new HandleConfigData<>();
                        if (msgData.getDataObj(ByteConverter.bytesToString(msgContent.pData), SystemFunctionBean.class)) {
                            SystemFunctionBean bean = msgData.getObj();
                            try {
                                JSONObject obj = new JSONObject(ByteConverter.bytesToString(msgContent.pData));
                                if (obj.has("SystemFunction")) {
                                    JSONObject ENC = obj.getJSONObject("SystemFunction");
                                    if (ENC.has("OtherFunction")) {
                                        JSONObject OtherFunction = ENC.getJSONObject("OtherFunction");
                                        // The encode item is shown only when the raw JSON has
                                        // SupportDigitalEncode and the parsed bean has it true; a
                                        // missing OtherFunction leaves the item untouched.
                                        if (OtherFunction.has("SupportDigitalEncode") && bean.OtherFunction.SupportDigitalEncode) {
                                            view.setEncodeConfigVisible(true);
                                        } else {
                                            view.setEncodeConfigVisible(false);
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (msgContent.str.equals("Camera.Param")) {
                        // A Camera.Param reply whose result check fails hides the image-config item;
                        // a passing one leaves it as it is.
                        if (!HandleConfigData.getDataRet(ByteConverter.bytesToString(msgContent.pData))) {
                            view.setImageConfigVisible(false);
                        }
                    }
                    view.setLoadingVisible(false);
                }
                break;
            }
        }
        return 0;
    }

    @Override
    public boolean onAbilityResult(String devId, int channel, String key, boolean value) {
        // Every ability reply dismisses the loading dialog, whatever the key.
        view.setLoadingVisible(false);
        // The ability is phrased negatively: true means no encode config, so the encode item is hidden.
        if (StringUtils2.isEqual(key, "NotSupportEncodeConfig")) {
            if (value) {
                view.setEncodeConfigVisible(false);
            } else {
                view.setEncodeConfigVisible(true);
            }
        }
        return false;
    }

    @Override
    public void onAlarmConfigLoaded() {
        view.showLoading();
        view.setLoadingVisible(true);
        view.setLoadingCancelable(false);
        PreferenceStore store = PreferenceStore.getInstance(view.getContext());
        // Devices stored with the is_nvr_or_dvr flag for this id get the encode item from an
        // ability check instead of from SystemFunction.
        if (store.getBoolean("is_nvr_or_dvr" + DeviceManager.getInstance().currentDevId, false)) {
            manager.checkAbility(DeviceManager.getInstance().currentDevId, DeviceManager.getInstance().currentChannel, "NotSupportEncodeConfig", true);
        } else {
            // SystemFunction is requested with channel -1, while Camera.Param below uses the
            // current channel.
            FunSDK.DevGetConfigByJson(sdkId, DeviceManager.getInstance().currentDevId,
                    "SystemFunction", 4096, -1, 5000, 100);
        }
        // Camera.Param is fetched for both kinds of device.
        FunSDK.DevGetConfigByJson(sdkId, DeviceManager.getInstance().currentDevId,
                "Camera.Param", 4096, DeviceManager.getInstance().currentChannel, 5000, 100);
    }

    @Override
    public void release() {
        // Undoes the constructor's registrations, so neither the manager nor FunSDK keeps this
        // presenter and its view.
        manager.removeListener(this);
        FunSDK.UnRegUser(sdkId);
    }

}
