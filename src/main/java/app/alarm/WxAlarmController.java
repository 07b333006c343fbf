/*
 * Sends Wx alarm binding checks, device link and unlink, alarm-listen and alarm-attribute requests
 * to FunSDK and MpsClient, then turns each reply's message code and arg1 into one call on the
 * OnControlStateListener. Before most requests ensureSdkId registers this object with FunSDK,
 * which routes replies to OnFunSDKResult. setAlarmAttr and unlinkDevice skip that step when
 * PushService already has a handle. A negative arg1 means failure throughout, and callback is used
 * without a null check, so it must be set.
 */
package app.alarm;

import android.os.Message;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.Mps.MpsClient;
import com.lib.MsgContent;
import com.mobile.myeye.service.PushService;

import app.playback.listener.OnControlStateListener;

import org.json.JSONException;
import org.json.JSONObject;

public class WxAlarmController implements IFunSDKResult {
    public OnControlStateListener callback;
    /**
     * The first GetId call receives this initial value, and each later call receives the id
     * returned by the previous one.
     */
    public int funSdkId = 0xff00ff;

    public WxAlarmController(OnControlStateListener callback) {
        this.callback = callback;
    }

    @Override
    public int OnFunSDKResult(Message message, MsgContent msgContent) {
        switch (message.what) {
            // The reply text must be JSON shaped like {"data":{"authorizes":{"wxbind":true}}},
            // which reports true, while a missing key or malformed text throws JSONException and
            // reports false.
            case 5049:
            {
                if (message.arg1 < 0) {
                    callback.onWxBindResult(false);
                } else {
                    try {
                        JSONObject object = new JSONObject(msgContent.str);
                        boolean wxbind = object.getJSONObject("data").getJSONObject("authorizes").getBoolean("wxbind");
                        callback.onWxBindResult(wxbind);
                    } catch (JSONException ex) {
                        callback.onWxBindResult(false);
                    }
                }
                break;
            }
            case 6000:
                callback.onLinkResult(message.arg1 >= 0);
                break;
            case 6001:
                callback.onUnlinkResult(message.arg1 >= 0);
                break;
            case 5064:
                callback.onWxAlarmOpened(message.arg1 >= 0);
                break;
            case 5065:
                callback.onWxAlarmClosed(message.arg1 >= 0);
                break;
            case 5066:
                // An arg1 of exactly -604600 gives (true, false), any other negative gives (false,
                // false), and success gives (true, true).
                if (message.arg1 < 0) {
                    if (message.arg1 == -604600) {
                        callback.onWxAlarmState(true, false);
                    } else {
                        callback.onWxAlarmState(false, false);
                    }
                } else {
                    callback.onWxAlarmState(true, true);
                }
                break;
            default:
                break;
        }

        return 0;
    }

    /**
     * Synchronized because the field is read and then overwritten, and two callers racing here
     * could each register with a stale id.
     */
    public synchronized int ensureSdkId() {
        funSdkId = FunSDK.GetId(funSdkId, this);
        return funSdkId;
    }

    public void checkWxAlarmState(String deviceId) {
        FunSDK.SysWXAlarmStateCheck(ensureSdkId(), deviceId, 0);
    }

    public void closeWxAlarmListen(String deviceId) {
        FunSDK.SysCloseWXAlarmListen(ensureSdkId(), deviceId, 0);
    }

    public void linkDevice(String deviceId, String userId, String password) {
        MpsClient.LinkDev(ensureSdkId(), deviceId, userId, password, 0);
    }

    public void openWxAlarmListen(String deviceId) {
        FunSDK.SysOpenWXAlarmListen(ensureSdkId(), deviceId, 0);
    }

    // Uses the push service's handle when it has one, else this controller's own id.
    public void setAlarmAttr(String devId, byte[] pBuffer) {
        // pBuffer must not be null, since its length is read for the call.
        FunSDK.DevSetAttrAlarm(PushService.getRegUserHandle() >= 0 ? PushService.getRegUserHandle() : ensureSdkId(), devId, 2, pBuffer, pBuffer.length, 1, 10000, 0);
    }

    // Through the push service when it has run, so its push manager removes the link it keeps.
    public void unlinkDevice(String deviceId) {
        if (PushService.getRegUserHandle() >= 0) PushService.closeAlarmListen(deviceId);
        else MpsClient.UnlinkDev(ensureSdkId(), deviceId, 0);
    }
}
