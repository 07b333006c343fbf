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
 * Decides which alarm-settings controls are enabled, using device configs fetched through FunSDK
 * and ability checks.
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
                // On failure, recording still ends disabled, the same as on the success path.
                if (msg.arg1 < 0) {
                    // Camera.Param failing with -11406 only turns face detection off; every other
                    // failure goes to the error reporter.
                    if (msgContent.str.equals("Camera.Param") && msg.arg1 == -11406) {
                        view.setFaceDetectEnabled(false);
                    } else {
                        ErrorReporter.getInstance().handleError(msg.what, msg.arg1, msgContent.str, true);
                    }
                    view.setRecordEnabled(false);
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
                                        // Snapshot is enabled only when the raw JSON has
                                        // SupportDigitalEncode and the parsed bean has it true; a
                                        // missing OtherFunction leaves the control untouched.
                                        if (OtherFunction.has("SupportDigitalEncode") && bean.OtherFunction.SupportDigitalEncode) {
                                            view.setSnapEnabled(true);
                                        } else {
                                            view.setSnapEnabled(false);
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (msgContent.str.equals("Camera.Param")) {
                        // A Camera.Param reply whose result check fails turns face detection off;
                        // a passing one leaves it as it is.
                        if (!HandleConfigData.getDataRet(ByteConverter.bytesToString(msgContent.pData))) {
                            view.setFaceDetectEnabled(false);
                        }
                    }
                    view.setRecordEnabled(false);
                }
                break;
            }
        }
        return 0;
    }

    @Override
    public boolean onAbilityResult(String devId, int channel, String key, boolean value) {
        // Every ability reply disables recording, whatever the key.
        view.setRecordEnabled(false);
        // The ability is phrased negatively: true means no encode config, so snapshot is disabled.
        if (StringUtils2.isEqual(key, "NotSupportEncodeConfig")) {
            if (value) {
                view.setSnapEnabled(false);
            } else {
                view.setSnapEnabled(true);
            }
        }
        return false;
    }

    @Override
    public void onAlarmConfigLoaded() {
        view.refreshSettings();
        view.setRecordEnabled(true);
        view.setMotionDetectEnabled(false);
        PreferenceStore store = PreferenceStore.getInstance(view.getContext());
        // Devices stored with the is_nvr_or_dvr flag for this id get snapshot support from an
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

}
