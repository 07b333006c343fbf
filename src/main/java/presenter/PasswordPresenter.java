package presenter;

import android.content.Context;
import android.os.Message;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.bean.GetSafetyAbility;
import com.lib.bean.HandleConfigData;

import app.device2.DeviceManager;
import config.ByteConverter;
import rallalin.PasswordCheckListener;
import rallalin.SafetyToggleView;

/**
 * Presenter of the device password screen: asks the current device for its password safety
 * ability (security questions / QR code verification), tells the view which safety level the
 * device has and whether the safety-question entry is offered.
 */
public class PasswordPresenter implements PasswordCheckListener {

    public Context context;
    public SafetyToggleView view;
    public int sdkId = 0xff00ff;

    public PasswordPresenter(Context context, SafetyToggleView view) {
        this.context = context;
        this.view = view;
        sdkId = FunSDK.GetId(sdkId, this);
    }

    @Override
    public void onPasswordChecked() {
        String devId = DeviceManager.getInstance().currentDevId;
        FunSDK.DevConfigJsonNotLoginPtl(sdkId, devId, "GetSafetyAbility", "", 1650,
                -1, 0, 5000, devId.hashCode(), 0);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        if (msg.what != 5150 || !"GetSafetyAbility".equals(msgContent.str)) {
            return 0;
        }
        if (msg.arg1 < 0) {
            view.setSafetyEnabled(false);
            return 0;
        }
        HandleConfigData<GetSafetyAbility> data = new HandleConfigData<>();
        if (data.getDataObj(ByteConverter.bytesToJson(msgContent.pData), GetSafetyAbility.class)) {
            GetSafetyAbility ability = data.getObj();
            int question = ability.getQuestion();
            int verifyQRCode = ability.getVerifyQRCode();
            // Level by (question, verifyQRCode), as the device list stores it: nothing supported
            // gives 0; QR code 0 or 2 with question 0/1/2 gives 0/1/2; QR code 1 gives 3/4/5.
            int level = -1;
            if (question <= 0 && verifyQRCode <= 0) {
                level = 0;
            } else if ((verifyQRCode == 0 || verifyQRCode == 2) && question >= 0 && question <= 2) {
                level = question;
            } else if (verifyQRCode == 1 && question >= 0 && question <= 2) {
                level = 3 + question;
            }
            if (level >= 0) {
                view.onSafetyLevel(level);
            }
            view.setSafetyEnabled(question > 0 || verifyQRCode > 0);
        }
        return 0;
    }
}
