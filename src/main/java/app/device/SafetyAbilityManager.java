/*
 * Fetches each device's GetSafetyAbility config through FunSDK and reduces it to a safety state
 * per serial number, plus its SetResetUser value. requestSafetyAbility keeps at most one request
 * per id hash in flight, using that hash as the seq. OnFunSDKResult maps the reply back to a
 * device through DeviceManager and fills both maps. needsSafetyCheck then reads those maps, so it
 * returns false until a state has been stored.
 */
package app.device;

import android.os.Message;
import android.text.TextUtils;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.bean.GetSafetyAbility;
import com.lib.bean.HandleConfigData;
import com.lib.sdk.struct.SDBDeviceInfo;

import app.device2.DeviceManager;
import config.ByteConverter;

import java.util.HashMap;
import java.util.Map;

public class SafetyAbilityManager implements IFunSDKResult {

    public static SafetyAbilityManager instance = null;
    /**
     * States encode VerifyQRCode and Question: VerifyQRCode 0 or 2 stores Question's value (0 to
     * 2), and VerifyQRCode 1 stores that value plus 3.
     */
    public static int STATE_NONE = 0;
    public static int STATE_ONE = 1;
    public static int STATE_TWO = 2;
    public static int STATE_THREE = 3;
    public static int STATE_FOUR = 4;
    public static int STATE_FIVE = 5;

    public int sdkId = 16711935;
    /**
     * Keyed by the serial from DeviceManager, while requestSafetyAbility and needsSafetyCheck look
     * up by deviceId, so entries are found only when the id equals that serial.
     */
    public Map<String, Integer> mGetSafetyStateMap;
    public Map<String, Integer> mGetSafetyStateResetMap;// get ResetUser
    /**
     * Holds in-flight requests under deviceId.hashCode(); the same number is sent as seq, so the
     * reply's seq removes the entry.
     */
    public Map<Integer, String> mGetSafetyStateSeqMap;

    public synchronized int getSdkId() {
        // Each call passes the current id back to GetId and keeps the result; requestSafetyAbility
        // calls this before every send.
        sdkId = FunSDK.GetId(sdkId, this);
        return sdkId;
    }

    public SafetyAbilityManager() {
        getSdkId();
        mGetSafetyStateMap = new HashMap<>();
        mGetSafetyStateResetMap = new HashMap<>();
        mGetSafetyStateSeqMap = new HashMap<>();
    }

    public static SafetyAbilityManager getInstance() {
        if (instance == null) {
            instance = new SafetyAbilityManager();
        }
        return instance;
    }

    @Override
    public int OnFunSDKResult(Message arg0, MsgContent arg1) {
        switch (arg0.what) {
            case 5150:
                if ("GetSafetyAbility".equals(arg1.str)) {
                    if (arg0.arg1 >= 0) {
                        // The seq is the id's hashCode, so DeviceManager has to resolve that hash
                        // to a device; a null device stores nothing but still clears the seq
                        // below.
                        SDBDeviceInfo deviceInfo = DeviceManager.getInstance().findDeviceByHash(arg1.seq);
                        HandleConfigData<GetSafetyAbility> configData = new HandleConfigData<>();
                        if (configData.getDataObj(ByteConverter.bytesToString(arg1.pData), GetSafetyAbility.class)){
                            if (deviceInfo != null) {
                                GetSafetyAbility abilityInfo = configData.getObj();
                                // Both values at or below 0 give STATE_NONE; e.g. Question 2 with
                                // VerifyQRCode 1 stores STATE_FIVE, while a Question above 2 or a
                                // VerifyQRCode above 2 stores no state.
                                if (abilityInfo.getQuestion() > 0 || abilityInfo.getVerifyQRCode() > 0) {
                                    if (abilityInfo.getVerifyQRCode() == 0 || abilityInfo.getVerifyQRCode() == 2) {
                                        if (abilityInfo.getQuestion() == 0) {
                                            mGetSafetyStateMap.put(deviceInfo.getSN(), STATE_NONE);
                                        } else if (abilityInfo.getQuestion() == 1) {
                                            mGetSafetyStateMap.put(deviceInfo.getSN(), STATE_ONE);
                                        }else if (abilityInfo.getQuestion() == 2){
                                            mGetSafetyStateMap.put(deviceInfo.getSN(), STATE_TWO);
                                        }
                                    } else if (abilityInfo.getVerifyQRCode() == 1) {
                                        if (abilityInfo.getQuestion() == 0) {
                                            mGetSafetyStateMap.put(deviceInfo.getSN(), STATE_THREE);
                                        } else if (abilityInfo.getQuestion() == 1) {
                                            mGetSafetyStateMap.put(deviceInfo.getSN(), STATE_FOUR);
                                        }else if (abilityInfo.getQuestion() == 2){
                                            mGetSafetyStateMap.put(deviceInfo.getSN(), STATE_FIVE);
                                        }
                                    }
                                } else {
                                    mGetSafetyStateMap.put(deviceInfo.getSN(), STATE_NONE);
                                }
                                // SetResetUser is stored whenever the reply parsed, even when no
                                // state was put.
                                mGetSafetyStateResetMap.put(deviceInfo.getSN(), abilityInfo.getSetResetUser());
                            }
                        }
                    }
                    // The seq is cleared on success and on failure, so a later
                    // requestSafetyAbility for that device asks again.
                    if (mGetSafetyStateSeqMap != null) {
                        mGetSafetyStateSeqMap.remove(arg1.seq);
                    }
                    break;
                }
                break;
            default:
                break;
        }
        return 0;
    }

    public void requestSafetyAbility(String deviceId) {
        // Nothing here clears mGetSafetyStateMap, so once a state is stored the device is not
        // asked again.
        if (mGetSafetyStateMap != null && mGetSafetyStateMap.containsKey(deviceId)) {
            return;
        }
        // Two ids with equal hashCode share one in-flight slot, so the second is skipped until the
        // first reply arrives.
        if (mGetSafetyStateSeqMap != null && mGetSafetyStateSeqMap.containsKey(deviceId.hashCode())) {
            return;
        }
        if (mGetSafetyStateSeqMap != null) {
            mGetSafetyStateSeqMap.put(deviceId.hashCode(), deviceId);
        }
        FunSDK.DevConfigJsonNotLoginPtl(getSdkId(), deviceId, "GetSafetyAbility", "", 1650,
                -1,
                0, 5000, deviceId.hashCode(), 0);
    }

    public boolean needsSafetyCheck(String deviceId) {
        if (deviceId == null){
            return false;
        }
        String userName = FunSDK.DevGetLocalUserName(deviceId);
        if (mGetSafetyStateResetMap != null && mGetSafetyStateResetMap.containsKey(deviceId)) {
            int isOpen = mGetSafetyStateResetMap.get(deviceId);
            // A reset value of 0 with a non-empty local user other than "admin" exempts the device
            // whatever its state.
            if (isOpen == 0 && !TextUtils.isEmpty(userName) && !"admin".equals(userName)) {
                return false;
            }
        }

        // True for STATE_ONE, THREE, FOUR and FIVE; STATE_NONE, STATE_TWO and a device with no
        // state give false.
        if (mGetSafetyStateMap != null && mGetSafetyStateMap.get(deviceId) != null
                && ((mGetSafetyStateMap.get(deviceId) == STATE_ONE) || (mGetSafetyStateMap.get(deviceId) > STATE_TWO))
        ) {
            return true;
        } else {
            return false;
        }
    }
}
