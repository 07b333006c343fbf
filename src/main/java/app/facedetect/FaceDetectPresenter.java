/*
 * Connects a face-detection settings view to the device through FunSDK. Each request is tagged
 * with sdkId, and every reply comes back through OnFunSDKResult, which updates the view. The
 * device and channel are fixed once, in the constructor, from DeviceManager. A save works only
 * after a config read has parsed successfully.
 */
package app.facedetect;

import android.os.Message;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.myeye.entity.FaceDetectionConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.device2.DeviceManager;
import config.ByteConverter;
import facedetect.FaceDetectionPresenter;
import facedetect.FaceDetectionView;

/**
 * Face detection alarm of the current device channel: asks the device whether the channel
 * supports face detection ("ChannelSystemFunction@SupportFaceDetectV2", one flag per channel),
 * reads "Detect.FaceDetection" and saves its Enable.
 */
public class FaceDetectPresenter implements FaceDetectionPresenter {

    public FaceDetectionView view;
    public int sdkId = 0xff00ff;
    public String devId;
    public int channel;
    /** The config as last read; saving writes it back with the new Enable. */
    public FaceDetectionConfig faceConfig;

    public FaceDetectPresenter(FaceDetectionView view) {
        this.view = view;
        this.devId = DeviceManager.getInstance().currentDevId;
        this.channel = DeviceManager.getInstance().currentChannel;
        // GetId registers this object so that replies tagged with the returned id are delivered to
        // OnFunSDKResult.
        sdkId = FunSDK.GetId(sdkId, this);
    }

    @Override
    public void sendGeneralCommand(String command) {
        // The reply reaches OnFunSDKResult, where only the SupportFaceDetectV2 name is acted on.
        FunSDK.DevCmdGeneral(sdkId, devId, 1362, command, 4096, 5000, null, -1, 0);
    }

    @Override
    public void fetchConfig(String configName) {
        FunSDK.DevGetConfigByJson(sdkId, devId, configName, 4096, channel, 5000, 0);
    }

    @Override
    public void setFaceDetectEnable(String configName, boolean enable) {
        // Nothing was read, so there is nothing to write back.
        if (faceConfig == null) {
            return;
        }
        faceConfig.setEnable(enable);
        FunSDK.DevSetConfigByJson(sdkId, devId, configName, faceConfig.getSendMsg(), channel, 5000, 0);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // Failed replies and empty payloads are dropped without any view update, so the view keeps
        // its last state.
        if (msg.arg1 < 0 || msgContent.pData == null || msgContent.pData.length <= 0) {
            return 0;
        }
        if (msg.what == 5131 && "ChannelSystemFunction@SupportFaceDetectV2".equals(msgContent.str)) {
            boolean supported = false;
            try {
                JSONObject json = new JSONObject(ByteConverter.bytesToString(msgContent.pData));
                // optJSONArray returns null for a missing key, which leaves supported false. For
                // example, channel 2 with [1,0,1] gives true, while channel 3 is out of range and
                // gives false.
                JSONArray array = json.optJSONArray("ChannelSystemFunction@SupportFaceDetectV2");
                // One flag per channel; 1 means supported.
                supported = array != null && channel >= 0 && channel < array.length() && array.getInt(channel) == 1;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A JSON error also hides the switch, because supported stays false.
            view.setFaceSwitchVisible(supported);
        } else if (msg.what == 5128 && "Detect.FaceDetection".equals(msgContent.str)) {
            FaceDetectionConfig config = new FaceDetectionConfig("Detect.FaceDetection");
            // A failed parse keeps the previous faceConfig, which is null if nothing was read
            // before, and that blocks saving.
            if (config.onParse(ByteConverter.bytesToString(msgContent.pData), channel) == FaceDetectionConfig.SUCCESS) {
                faceConfig = config;
                view.setFaceSwitchChecked(config.getEnable());
            }
        }
        return 0;
    }
}
