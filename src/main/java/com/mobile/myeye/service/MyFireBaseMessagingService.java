/*
 * Turns Firebase push messages into alarm notifications. On creation, if no devices are cached, it
 * registers with FunSDK and asks for the device list using credentials chosen by the stored login
 * type. The reply arrives in OnFunSDKResult and goes to DeviceManager, so later pushes can show
 * the device's name. onMessageReceived reads the "payload" JSON, skips AlarmIDs already seen,
 * picks the notification text and posts a notification that opens PushResultActivity. The builder
 * and manager are created on first use and reused for later messages, while the static notifyId
 * gives each alarm its own notification slot.
 */
package com.mobile.myeye.service;

import app.device.PasswordManager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.myeye.activity.PushResultActivity;
import com.mobile.myeye.entity.LinkCenterExt;
import com.taba.cctvpro.R;

import androidx.core.app.NotificationCompat;

import app.util.AppUtils;
import app.util.PreferenceStore;

import app.device2.DeviceManager;

import util.DensityUtil;

import java.util.Map;
import java.util.UUID;

import config.ByteConverter;

public class MyFireBaseMessagingService extends FirebaseMessagingService implements IFunSDKResult {
    /**
     * Stays -1 unless onCreate registers because the device list was empty; onDestroy sets it back
     * to -1.
     */
    public int funSdkUserId = -1;
    /**
     * Reused across messages, so each message sets every property it needs again; only the Intent
     * is built fresh each time.
     */
    public NotificationCompat.Builder notificationBuilder;
    public NotificationManager notificationManager;
    /**
     * Static, so it is shared by all instances; it is incremented before each notify, so the first
     * notification uses id 2.
     */
    public static int notifyId = 1;

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // 5000 is the reply to the SysGetDevList call made in onCreate; every case returns 0.
        switch (msg.what) {
            // reply to the device list request
            case 5000: {
                DeviceManager.getInstance().parseDevices(msgContent.pData);
                break;
            }
            default:
                break;
        }

        return 0;
    }

    /**
     * Returns the "payload" entry, or null when the key is missing or reading the data throws; the
     * caller treats null and empty the same way.
     */
    public final String extractPayload(RemoteMessage remoteMessage) {
        try {
            if (null != remoteMessage.getData()) {
                Map<String, String> messageForSenderMap = remoteMessage.getData();
                if (messageForSenderMap.containsKey("payload")) {
                    return messageForSenderMap.get("payload");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Fetches only when nothing is cached, so the name lookup in onMessageReceived has data to
        // use.
        if (DeviceManager.getInstance().getDevices().isEmpty()) {
            funSdkUserId = FunSDK.RegUser(this);
            String mUserName = "", mPsw = "";
            int loginType = PreferenceStore.getInstance(this).getInt("login_type", 0);
            // Type 1 uses the stored username and user password; 4, 5 and 6 use the wechat name
            // and password; any other value leaves both empty, and the request is still sent.
            switch (loginType) {
                case 1: {
                    mUserName = PreferenceStore.getInstance(this).getString("user_username", "");
                    mPsw = PasswordManager.getInstance(this).getUserPassword(this);
                    break;
                }
                case 4:
                case 5:
                case 6: {
                    mUserName = PreferenceStore.getInstance(this).getString("user_name_wechat", "");
                    mPsw = PasswordManager.getInstance(this).getWechatPassword(this);
                    break;
                }
                default:
                    break;
            }

            // The list arrives later through OnFunSDKResult as message 5000, not as a return
            // value.
            FunSDK.SysGetDevList(funSdkUserId, mUserName, mPsw, 0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FunSDK.UnRegUser(funSdkUserId);
        funSdkUserId = -1;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Log.i("ly=== ", "onMessageReceived: " + remoteMessage.getData());
        String alarmJson = extractPayload(remoteMessage);
        System.out.println("alarmJson:" + alarmJson);
        // A missing or empty payload ends handling without a notification.
        if (TextUtils.isEmpty(alarmJson)) {
            return;
        }

        JSONObject jsonObject = null;
        // A parse failure is caught and leaves jsonObject null, which the check below turns into
        // an early return.
        try {
            jsonObject = JSON.parseObject(alarmJson);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (null == jsonObject) {
            return;
        }

        String alarmEvent = jsonObject.getString("AlarmEvent");
        String serialNumber = jsonObject.getString("SerialNumber");
        String alarmMsg = jsonObject.getString("AlarmMsg");
        String alarmId = jsonObject.getString("AlarmID");

        FunSDK.Log("dealWithReceiveAlarm" + ",google push alarmId=" + alarmId);

        // The ID is recorded before the notification is built, so a second delivery of the same
        // AlarmID shows nothing.
        if (PushService.isMsgIdExist(alarmId)) {
            FunSDK.Log("dealWithReceiveAlarm 已显示" + ",google push alarmId=" + alarmId);
            return;
        }

        PushService.putMsgId(alarmId);

        LinkCenterExt ext = new LinkCenterExt();
        // AlarmMsg is optional; without it ext keeps its defaults, and its getMsg decides the
        // first branch below.
        if (alarmMsg != null) {
            ext.parseJson(alarmMsg);
        }

        SDBDeviceInfo dev = DeviceManager.getInstance().selectDevice(serialNumber);
        String devName;
        // The title is "name(serial)"; an unknown device repeats the serial, so serial ABC gives
        // "ABC(ABC)".
        if (dev == null) {
            devName = DensityUtil.stripQuotes(serialNumber) + "(" + DensityUtil.stripQuotes(serialNumber) + ")";
        } else {
            devName = ByteConverter.bytesToString(dev.st_1_Devname) + "(" + DensityUtil.stripQuotes(serialNumber) + ")";
        }

        String eventSortValue;
        ComponentName componentName;
        Intent intent = new Intent();

        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }

        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(getApplication());
        }

        // Android O and later need a channel; creating the same id "1011" again does not add a
        // second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = "1011";
            notificationBuilder.setChannelId(id);
            NotificationChannel mChannel = new NotificationChannel(id, FunSDK.TS("Push"), NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(mChannel);
        }

        // The text comes from the first match: the extension message (which also passes subSn),
        // then motion when the event is missing or contains VideoMotion, then the translated event
        // name. All three branches set the same title and target activity.
        if (!TextUtils.isEmpty(ext.getMsg())) {
            eventSortValue = ext.getMsg();
            String subSn = ext.getSubSn();
            notificationBuilder.setContentTitle(devName);
            intent.setClass(this, PushResultActivity.class);
            componentName = new ComponentName(getPackageName(), PushResultActivity.class.getName());
            intent.putExtra("subSn", subSn);
        } else if (alarmEvent == null || alarmEvent.contains("VideoMotion")) {
            eventSortValue = FunSDK.TS("Motion_detection");
            notificationBuilder.setContentTitle(devName);
            intent.setClass(this, PushResultActivity.class);
            componentName = new ComponentName(getPackageName(), PushResultActivity.class.getName());
        } else {
            String event;
            if (alarmEvent.contains(":")) {
                // Keeps the part before the first colon, so "LocalAlarm:1" becomes "LocalAlarm";
                // for ":" split returns an empty array, so the whole string is used.
                String[] tmp = alarmEvent.split(":");
                event = tmp.length > 0 ? tmp[0] : alarmEvent;
            } else {
                event = alarmEvent;
            }
            eventSortValue = AppUtils.translateAlarmName(event);
            // An event with no translation falls back to the generic alarm text.
            if (TextUtils.isEmpty(eventSortValue)) {
                eventSortValue = FunSDK.TS("ON_AlarmCb");
            }

            notificationBuilder.setContentTitle(devName);
            intent.setClass(this, PushResultActivity.class);
            componentName = new ComponentName(getPackageName(), PushResultActivity.class.getName());
        }

        notificationBuilder.setAutoCancel(true);// 点下去消息消失
        notificationBuilder.setContentText(eventSortValue); // 在通知栏显示的内容
        notificationBuilder.setSmallIcon(R.drawable.icon);
        notificationBuilder.setWhen(System.currentTimeMillis());
        // Vibration and lights only; no default sound is set.
        int defaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
        notificationBuilder.setDefaults(defaults);
        notificationBuilder.setTicker(eventSortValue);

        // at app importance 300 the notification opens through the launcher entry
        if (AppUtils.getAppImportance(getApplication()) == 300) {
            // MAIN/LAUNCHER with REORDER_TO_FRONT brings the running task forward instead of
            // stacking a new one.
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }

        // These extras are set for every alarm; "channel_val" is always -1.
        intent.putExtra("push_notice", true);
        intent.putExtra("sn_val", serialNumber);
        intent.putExtra("channel_val", -1);
        intent.setComponent(componentName);
        // A random request code gives each PendingIntent its own identity, so FLAG_UPDATE_CURRENT
        // does not overwrite the extras of earlier notifications still on screen.
        PendingIntent contentIntent = PendingIntent.getActivity(this, UUID.randomUUID().hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notificationBuilder.setContentIntent(contentIntent); // 当消息点击后跳转的页面
        // Incrementing before notify gives every alarm a new id, so it adds a notification instead
        // of replacing the previous one.
        notifyId = notifyId + 1;
        FunSDK.Log("dealWithReceiveAlarm google push " + "pushId" + notifyId);
        notificationManager.notify(notifyId, notificationBuilder.build()); // 消息通知栏标识和通知内容
    }
}
