/*
 * Runs as a background service that subscribes the account's devices for alarm push and turns
 * incoming alarm messages into notifications. At creation it loads credentials, picks Firebase or
 * the SDK token path to register with the push manager, builds the device list and starts a
 * repeating task that links every device not yet in either result list. SDK callbacks arrive in
 * OnFunSDKResult, which moves devices between the static pushed and not-pushed vectors by request
 * index and routes alarm payloads to dealWithReceiveAlarm. Alarm IDs pass through a bounded queue
 * so a repeated message shows only once.
 */
package com.mobile.myeye.service;

import app.device.PasswordManager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessaging;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.Mps.MpsClient;
import com.lib.Mps.SMCInitInfo;
import com.lib.MsgContent;
import com.lib.bean.alarm.EventBusAlarmPushInfo;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.entity.AlarmInfo;
import com.mobile.myeye.entity.PushDeviceInfo;
import com.mobile.myeye.mainpage.mainalarm.view.AlarmPushInfoActivity;
import com.mobile.myeye.push.entity.PushMsgBean;
import com.taba.cctvpro.R;

import app.util.AppConfig;
import app.util.AppUtils;
import app.util.PreferenceStore;
import util.StringUtils2;

import app.device2.DeviceManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

import push.PushManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.model.PositionHolder;
import app.device.RingtonePlayer;
import threadpool.ThreadPoolManager;
import util.DensityUtil;
import config.ByteConverter;

public class PushService extends Service implements IFunSDKResult {
    /**
     * Keyed by alarm ID; receiverOtherPushResult reads an entry for the incoming ID and then
     * removes it.
     */
    HashMap<String, AlarmInfo> mAlarmInfos = new HashMap<>();
    private NotificationManager mNM;
    private Notification mNotification;
    /**
     * Source for initDevices; replaced by callback 5000 and by getDeviceInfoFromMac whenever the
     * device manager has a non-empty list.
     */
    List<SDBDeviceInfo> mDevInfos = new ArrayList();
    private String mUserName = "";
    private String mPassWord = "";
    String title = null;
    /**
     * Read in dealWithReceiveAlarm for the per-device "device_push_<mac>" switch.
     */
    private PreferenceStore mPrefStoer = null;
    /**
     * Static so that the static closeAlarmListen and UnBindDevice can reach the device lists; the
     * index of a device here is sent as the request seq and read back as ex.seq.
     */
    public static Vector<PushDeviceInfo> mDevices;// 所有设备的唯一列表
    public static Vector<PushDeviceInfo> mPushDeviceList;// 推送成功的唯一列表
    public static Vector<PushDeviceInfo> mNotPushDeviceList;// 未推送成功的唯一列表
    private static int userId = -1;// 注册的用户id

    private SMCInitInfo smcInfo;
    private static PushManager pushManager;
    /**
     * Notification id counter; dealWithReceiveAlarm increments it before each notify, so the first
     * id used is 2 and each alarm gets its own notification instead of replacing the previous one.
     */
    private static int mIndex = 1;

    private Notification.Builder builder;
    /** 用于存储已经显示的报警消息,用于去重 */
    private static Queue<String> deqMsgIds;

      /* 发送通知 */
    public final void showNotify(final String Event,
                                         String AlarmTime, String devId, boolean isWXAlarm, int push_id) {
        // AlarmTime is taken as the title when non-empty; dealWithReceiveAlarm passes its
        // wireless-sensor text here, so that text becomes the title and the event name is used
        // only when it is empty.
        String title = AlarmTime;
        if (title.equals("")) {
            if (Event == null) {
                title = FunSDK.TS("ON_AlarmCb");
            } else {
                title = Event;
            }
        }

        builder = new Notification.Builder(this);
        builder.setSmallIcon(R.drawable.icon)
                .setLargeIcon(BitmapFactory.decodeResource(
                        this.getResources(), R.drawable.icon))
                .setContentTitle(title).setWhen(System.currentTimeMillis());
        NotificationChannel notificationChannel;
        // Channels exist only from API 26; the channel is created on every call with the same id
        // and low importance.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "1011";

            builder.setChannelId(NOTIFICATION_CHANNEL_ID);
            notificationChannel=new NotificationChannel(NOTIFICATION_CHANNEL_ID, FunSDK.TS("Push"), NotificationManager.IMPORTANCE_LOW);
            mNM.createNotificationChannel(notificationChannel);
        }
        if (isWXAlarm) {
            String packageName = getPackageName();
            String cls = AlarmPushInfoActivity.class.getName();
            ComponentName component = new ComponentName(packageName, cls);
            Intent intent = new Intent();
            intent.setClass(PushService.this, AlarmPushInfoActivity.class);
            intent.setComponent(component);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("devId", devId);
            intent.putExtra("channel_val", -1);
            intent.putExtra("Notif", true);
            intent.putExtra("Test", "test");
            // A random request code gives each notification its own PendingIntent, so
            // FLAG_UPDATE_CURRENT on a later alarm does not overwrite the devId extra of an
            // earlier notification.
            PendingIntent contentIntent = PendingIntent.getActivity(this,
                    UUID.randomUUID().hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(contentIntent);
        } else {
            builder.setContentIntent(null);
        }
        // The body comes from the title field set in dealWithReceiveAlarm, not from the local
        // title computed above.
        builder.setContentText(this.title);
        mNotification = builder.build();
        // 点击通知后自动清除
        mNotification.flags = Notification.FLAG_AUTO_CANCEL;
        // 设置为默认的声音
        mNotification.defaults = Notification.DEFAULT_SOUND;
        Toast.makeText(this, FunSDK.TS("have_alarm_info") + ":" + this.title, Toast.LENGTH_LONG).show();


        // Notifying with an id already in use replaces that notification; if notify throws, the
        // ringtone is not played.
        try {
            mNM.notify(push_id, mNotification);
            onShake(PushService.this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        // Every callback from the SDK user registered in onCreate lands here; ex.seq carries the
        // device index sent with the request, and each case checks it against mDevices before
        // indexing.
        Log.e("push_dbg", "PushService OnFunSDKResult,msg.what--->" + msg.what + ";msg.arg1:" + msg.arg1 + ";ex.str:" + ex.str + "   ex.seq:" + ex.seq);
        System.out.println("PushService,msg.what--->" + msg.what + ";msg.arg1:" + msg.arg1 + ";ex.str:" + ex.str);
        switch (msg.what) {
            // Link result for mDevices[ex.seq]: with arg1 non-negative, arg2 greater than zero
            // moves the device into the pushed list and anything else moves it into the not-pushed
            // list, so either way the timer stops requesting it.
            case 5110: {
                if (msg.arg1 >= 0) {
                    PushDeviceInfo dev = null;
                    if (mDevices != null && ex.seq >= 0 && mDevices.size() > ex.seq) {
                        dev = mDevices.get(ex.seq);
                    }
                    if (msg.arg2 > 0) {// push success
                        if (null != dev) {
                            addToList(mPushDeviceList, mNotPushDeviceList, dev);
                        }
                    } else {// push failed
                        if (null != dev) {
                            addToList(mNotPushDeviceList, mPushDeviceList, dev);
                        }
                    }
                }
            }
            break;
            // Confirmed link: the device moves to the pushed list and the device manager is
            // flagged so other code can see the push state changed.
            case 6000: {
                if (msg.arg1 >= 0 && mDevices != null && ex.seq >= 0 && mDevices.size() > ex.seq) {
                    PushDeviceInfo dev = mDevices.get(ex.seq);
                    addToList(mPushDeviceList, mNotPushDeviceList, dev);
                    DeviceManager.getInstance().setPushUpdated(true);
                }
            }
            break;
            // Rejected or removed link: the device moves to the not-pushed list and its alarm
            // listen under this service's user id is closed.
            case 6001: {
                if (msg.arg1 >= 0 && mDevices != null && ex.seq >= 0 && mDevices.size() > ex.seq) {
                    PushDeviceInfo dev = mDevices.get(ex.seq);
                    addToList(mNotPushDeviceList, mPushDeviceList, dev);
                    FunSDK.SysCloseWXAlarmListen(userId, dev.getSn(), 0);
                }
            }
            break;
            case 6011:
                // Any seq other than 1 rebuilds the device list, recomputes the not-pushed list
                // and reschedules linking.
                if (ex.seq != 1) {
                    initDevices();
                    updateNotPushDevices();
                    startRepeatTimer();
                }
                break;
            case 6007:
            // Both codes carry an alarm: ex.str is the device serial and pData holds the JSON
            // body.
            case 6008: {
                dealWithReceiveAlarm(ex.str, ByteConverter.bytesToString(ex.pData), ex.seq);
            }
            break;
            case 5000:// 清空并查找设备回调，更新设备列表
            {
                // Parsed list replaces mDevInfos before initDevices rebuilds mDevices from it; the
                // steps must run in this order.
                mDevInfos = DeviceManager.getInstance().parseDevices(ex.pData);
                initDevices();
                updateNotPushDevices();
                startRepeatTimer();
            }
            break;
            case 6005: {
                UnBindDevice(ex.str);
            }
            break;
        }
        return 0;
    }

    /**
     * <p>
     * 启动报警监听服务
     */
    public final void startRepeatTimer() {
        // Runs at once and then every 60 units of the thread pool's scheduler; each run links only
        // devices absent from both result lists and whose push switch getPush reports on.
        ThreadPoolManager.getInstance().scheduleRepeating(new Runnable() {
            @Override
            public void run() {
                // 订阅设备
                if (mDevices != null && mDevices.size() > 0) {
                    for (int i = 0; i < mDevices.size(); i++) {
                        PushDeviceInfo dev = mDevices.get(i);
                        // Only devices in neither list are linked. The result moves them into one
                        // list, so a device is requested on each tick until its result arrives.
                        // Index i comes back as ex.seq; the push manager keeps the link in its
                        // table and hands the result on to this service.
                        if (!mPushDeviceList.contains(dev) && !mNotPushDeviceList.contains(dev)) {
                            if (dev.getPush(getApplicationContext(), false)) {
                                MpsClient.LinkDevEx(pushManager.sdkId, ByteConverter.bytesToString(dev.getInfo().st_0_Devmac), "", "", dev.getInfo().getDeviceName(), "", i);
                            }
                        } else {
                            Log.e("push_dbg", "bindDev:" + mPushDeviceList.contains(dev));
                        }
                    }
                }
            }
        }, 0, 60);
    }

    /**
     * Moves objT from source to target: it is appended to target without checking for an existing
     * copy, then only the first element of source equal to it is removed. Example: a device in the
     * not-pushed list ends up once in the pushed list and is gone from the not-pushed list.
     */
    public static <T> void addToList(Vector<T> target, Vector<T> source,
                                      T objT) {
        if (target != null) {
            target.addElement(objT);
        }
        int index = -1;
        if ((source != null) && (source.size() > 0)) {
            for (int i = 0, size = source.size(); i < size; ++i) {
                T t = source.get(i);
                if (t.equals(objT)) {
                    index = i;
                    break;
                }
            }
        }

        if (index >= 0) {
            source.remove(index);
        }
    }


    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The dedupe queue is static and created only once, so IDs seen before a restart of the
        // service in the same process still suppress repeats.
        if (deqMsgIds == null) {
            deqMsgIds = new LinkedBlockingQueue<>(100);
        }
        EventBus.getDefault().register(this);
        // The lists must exist before initDevices and updateNotPushDevices below, which clear and
        // fill them.
        mDevices = DeviceManager.getInstance().getPushDevices();
        mPushDeviceList = new Vector<PushDeviceInfo>();
        mNotPushDeviceList = new Vector<PushDeviceInfo>();
        mPrefStoer = PreferenceStore.getInstance(this);
        // The returned handle addresses callbacks to OnFunSDKResult and is passed to
        // SysCloseWXAlarmListen; it stays -1 until this line runs.
        userId = FunSDK.RegUser(this);
        Log.e("PushService", "PushService onCreate-->" + userId);
        mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mDevInfos = DeviceManager.getInstance().getDevices();
        smcInfo = new SMCInitInfo();

        // Login type 2 skips credential loading, leaving user name and password empty; otherwise
        // WeChat credentials are used when WeChat login is on and the type is not 1, and the
        // account credentials in all other cases.
        if (DeviceManager.getInstance().getConfigs().getLoginType() != 2) {
            if (DeviceManager.getInstance().getConfigs().isWechatLogin() && DeviceManager.getInstance().getConfigs().getLoginType() != 1) {
                mUserName = PreferenceStore.getInstance(this).getString("user_name_wechat", "");
                mPassWord = PasswordManager.getInstance(this).getWechatPassword(this);
            } else {
                mUserName = PreferenceStore.getInstance(this).getString("user_username", "");
                mPassWord = PasswordManager.getInstance(this).getUserPassword(this);
            }
            ByteConverter.stringToBytes(smcInfo.st_0_user, mUserName);
            ByteConverter.stringToBytes(smcInfo.st_1_password, mPassWord);
            Log.e("push_dbg", "PushService userName:" + mUserName);
        }
        // The push manager must exist before initPush, since every registration path ends in
        // pushManager.initPush.
        pushManager = new PushManager(this, this);
        initPush();
        initDevices();
        updateNotPushDevices();
        startRepeatTimer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("push_dbg", "PushService   onDestroy--->onDestroy");
        // Tells the device manager the service is stopped; the PositionHolder event is posted only
        // while the app is in the foreground.
        DeviceManager.getInstance().setPushServiceState(0);
        if (((MyEyeApplication) this.getApplication()).isInForeground()) {
            Log.e("push_dbg", "PushService   onDestroy--->EventBus");
            EventBus.getDefault().post(new PositionHolder(4));
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With pushFlag true the serial is dropped from both result lists so the next timer run
        // links it again; otherwise its link is removed through the push manager.
        if (intent != null) {
            boolean isPush = intent.getBooleanExtra("pushFlag", false);
            String sn = intent.getStringExtra("sn");
            if (isPush) {
                UnBindDevice(sn);
            } else {
                closeAlarmListen(sn);
            }
        }
        return super.onStartCommand(intent, 3, startId);
    }


    /**
     * 删除报警
     * @param Sn
     */
    public static void closeAlarmListen(String Sn) {
        // A blank serial is ignored; no device matching leaves everything unchanged.
        if (AppUtils.isBlank(Sn)) {
            return;
        }
        // Static and reads mDevices directly, so onCreate must have run first. Every matching
        // device is unlinked through the push manager, which drops its row on the reply, with its
        // index as the request seq.
        for (int i = 0; i < mDevices.size(); i++) {
            PushDeviceInfo dev = mDevices.get(i);
            if (dev.getSn().equals(Sn)) {
                pushManager.removeDevice(pushManager.context, ByteConverter.bytesToString(dev.getInfo().st_0_Devmac), i);
            }
        }
    }

    /**
     * 添加报警订阅设备
     * @param Sn
     */
    public static void UnBindDevice(String Sn) {
        // Removes only the first matching entry from each result list; with the device in neither
        // list, the repeating task will request it again on its next run.
        if (AppUtils.isBlank(Sn)) {
            return;
        }
        for (PushDeviceInfo info : mNotPushDeviceList) {
            if (info.getSn().equals(Sn)) {
                mNotPushDeviceList.removeElement(info);
                break;
            }
        }

        for (PushDeviceInfo info : mPushDeviceList) {
            if (info.getSn().equals(Sn)) {
                mPushDeviceList.removeElement(info);
                break;
            }
        }
    }

    //删除报警订阅
    public final void removeFromWebServer() {
        // Failed devices are unlinked first and the timer restarts only from the completion
        // callback, so relinking never overlaps the removal.
        pushManager.unlinkFailedDevices(this, () -> {
            bindCapabilityDevicesToRegisteredUser();
        });
    }

    /**
     * <p>
     * 重新添加设备到新的推送系统
     */
    private void bindCapabilityDevicesToRegisteredUser() {
        startRepeatTimer();
    }

    public final void googleCloudMessage() {
        // The SDK token path runs first, then the preference is set to true so Firebase is tried
        // again at the next start when the app config allows it.
        initXmPush();
        PreferenceStore.getInstance(this).putBoolean("is_support_google_push", true);
    }


    public final void initPush() {
        Log.d("push_trace=== ", "初始化推送   mUserName  " + mUserName);
        Log.d("push_trace=== ", "初始化推送   mPassWord  " + (TextUtils.isEmpty(mPassWord) ? "" : "******"));
        // Firebase is chosen only when both the app config flag and the stored preference (true
        // when never set) allow it; otherwise the SDK token path runs.
        boolean isSupportGooglePush = PreferenceStore.getInstance(this).getBoolean("is_support_google_push", true);
        if (AppConfig.isEnabled(PushService.this, "SUPPORT_GOOGLE_PUSH") && isSupportGooglePush) {
            registerFirebaseGoogleCloudMessage();  //注册google推送
            return;
        }
        googleCloudMessage();
    }

    //google 云推送
    public final void registerFirebaseGoogleCloudMessage() {
        // Credentials are copied now because the token arrives later on the completion callback.
        final SMCInitInfo registrationInfo = new SMCInitInfo();
        ByteConverter.stringToBytes(registrationInfo.st_0_user, mUserName);
        ByteConverter.stringToBytes(registrationInfo.st_1_password, mPassWord);
        try {
            FirebaseMessaging.getInstance().setAutoInitEnabled(true);
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            // A failed token fetch or any exception thrown here falls back to the
                            // SDK token path; a successful fetch with a null token registers
                            // nothing.
                            if (!task.isSuccessful()) {
                                Log.w("push_trace=== ", "Fetching FCM registration token failed", task.getException());
                                googleCloudMessage();
                                return;
                            }

                            // Get new FCM registration token
                            String token = task.getResult();

                            if (token != null) {
                                Log.d("push_trace=== ", "google could message ---token: " + token);
                                ByteConverter.stringToBytes(registrationInfo.st_2_token, token);
                                // Registration type 2 marks the Firebase path; registerXmPush uses
                                // type 1.
                                ByteConverter.stringToBytes(registrationInfo.st_5_appType, "GoogleV2:" + getPackageName());
                                initGooglePushInfo(registrationInfo, 2);
                            }
                        }
                    });
        } catch (Exception e) {
            googleCloudMessage();
        }
    }


    public final void initGooglePushInfo(SMCInitInfo pushInfo, int type) {
        if (pushInfo != null) {
            String strToken = DensityUtil.getPushToken(this);
            // When an SDK token also exists, both fields carry two values joined by "&&". Example:
            // Firebase token "abc" and SDK token "xyz" give token "abc&&xyz" and app type
            // "GoogleV2:<package>&&Android".
            if (!StringUtils2.isEmpty(strToken)) {
                StringBuffer strbuToken = new StringBuffer(ByteConverter.bytesToString(pushInfo.st_2_token));
                strbuToken.append("&&").append(strToken);
                ByteConverter.stringToBytes(pushInfo.st_2_token, strbuToken.toString());

                StringBuffer strApplogo = new StringBuffer(ByteConverter.bytesToString(pushInfo.st_5_appType));
                strApplogo.append("&&").append("Android");
                ByteConverter.stringToBytes(pushInfo.st_5_appType, strApplogo.toString());
                Log.d("push_dbg", "tokens:" + strbuToken.toString());
                Log.d("push_dbg", "appTypes:" + strApplogo.toString());
            }
        } else {
            // A null info is replaced by one holding the stored credentials and, if present, the
            // SDK token.
            pushInfo = new SMCInitInfo();
            ByteConverter.stringToBytes(pushInfo.st_0_user, mUserName);
            ByteConverter.stringToBytes(pushInfo.st_1_password, mPassWord);
            String strToken = DensityUtil.getPushToken(this);
            if (!StringUtils2.isEmpty(strToken)) {
                ByteConverter.stringToBytes(pushInfo.st_2_token, strToken);
            }
        }
        pushManager.initPush(pushInfo, type);
        // Linking restarts after registration so devices are subscribed under the new push
        // identity.
        startRepeatTimer();
    }

    public final void initXmPush() {
        registerXmPush();
    }

    // 使用SDK推送令牌注册推送
    public final void registerXmPush() {
        String strToken = DensityUtil.getPushToken(this);
        // Without an SDK token nothing is registered and no devices are unlinked.
        if (!StringUtils2.isEmpty(strToken)) {
            SMCInitInfo pushInfo = new SMCInitInfo();
            ByteConverter.stringToBytes(pushInfo.st_0_user, mUserName);
            ByteConverter.stringToBytes(pushInfo.st_1_password, mPassWord);
            ByteConverter.stringToBytes(pushInfo.st_2_token, strToken);
            Log.d("push_trace=== ", "sdk message push ---pushToken " + strToken);
            pushManager.initPush(pushInfo, 1);
            // Runs after initPush so failed devices are unlinked and relinked under the
            // registration just made.
            removeFromWebServer();
        }
    }

    // 接收报警信息通知
    public synchronized void onShake(Context context) {
        RingtonePlayer.getInstance(context).play();
    }


    @Subscribe
    public void receiverOtherPushResult(PushMsgBean pushMsgBean) {
        Log.e("push_dbg", "pushservice receiverOtherPushResult");
        String sn = pushMsgBean.getSn();
        // Only serials that pass the device-serial check and exist in the device manager are
        // handled; others are dropped silently.
        if (DensityUtil.isDeviceSn(sn)) {
            String id = pushMsgBean.getAlarmID();
            String alarmEvent = pushMsgBean.getAlarmEvent();
            String alarmTime = pushMsgBean.getAlarmTime();
            SDBDeviceInfo devInfo = DeviceManager.getInstance().selectDevice(sn);
            if (devInfo == null) {
                return;
            }

            if (mAlarmInfos != null) {
                AlarmInfo tempAlarmInfo = mAlarmInfos.get(id);
                if (tempAlarmInfo != null) {
                    tempAlarmInfo.setSn(sn);
                } else {
                    tempAlarmInfo = new AlarmInfo();
                    tempAlarmInfo.setSn(sn);
                    // An event "A:B" sets event A and extra B; with fewer than two parts both stay
                    // unset.
                    if (alarmEvent != null) {
                        String[] event = alarmEvent.split(":");
                        if (event != null && event.length >= 2) {
                            tempAlarmInfo.setEvent(event[0]);
                            tempAlarmInfo.setEventEx(event[1]);
                        }
                    }
                    tempAlarmInfo.setId(id);
                    tempAlarmInfo.setStartTime(alarmTime);
                }

                // The entry is removed before the alarm page opens, so a second message with the
                // same ID builds a fresh AlarmInfo.
                mAlarmInfos.remove(id);
                pushAlarmMessage(tempAlarmInfo, devInfo.st_7_nType);
            }
        }
    }

    /**
     * Opens the alarm page for the device serial directly; only the serial is read from the alarm
     * and the second argument is not used.
     */
    public final void pushAlarmMessage(AlarmInfo alarmShowInfo, int alarmMsgId) {
        Intent intent = new Intent();
        String deviceId = alarmShowInfo.getSn();
        intent.setClass(this, AlarmPushInfoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("devId", deviceId);
        intent.putExtra("channel_val", -1);
        intent.putExtra("Notif", true);
        intent.putExtra("Test", "test");
        startActivity(intent);
    }

    public final void dealWithReceiveAlarm(String mac, String jsonBody, int msgId) {
        // An alarm from a device unknown to this account unlinks that device; seq -1 ties the
        // request to no mDevices index.
        if (getDeviceInfoFromMac(mac) == null) {
            if (!TextUtils.isEmpty(mac)) {
                pushManager.removeDevice(this, mac, -1);
            }
            return;
        }
        StringBuilder msg = new StringBuilder();
        String title = null;
        String alarmId = null;
        JSONObject db = null;
        // A malformed body leaves both db and alarmId null; a null ID is never stored by putMsgId
        // and never reported as seen, so such alarms are not deduplicated.
        try {
            JSONObject objs = new JSONObject(jsonBody);
            db = objs.optJSONObject("AlarmInfo");
            alarmId = objs.optString("ID");
            FunSDK.Log("dealWithReceiveAlarm,xm push alarmId=" + alarmId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (isMsgIdExist(alarmId)) {
            FunSDK.Log("dealWithReceiveAlarm 已显示,xm push alarmId=" + alarmId);
            return;
        }
        putMsgId(alarmId);
        if (db != null && db.has("Event")) {
            // Wireless-sensor alarms need an ExtInfo of at least three comma parts; the second
            // part goes into the text. Example: ExtInfo "a,b,c" yields the From_Wirelese text,
            // then "b", then the Alarm_Wireless text.
            if (db.optString("Event").equals("ConsSensorAlarm") && db.has("ExtInfo")) {
                String[] splits = db.optString("ExtInfo").split(",");
                if (splits.length >= 3) {
                    msg.append(FunSDK.TS("From_Wirelese"));
                    msg.append(splits[1]);
                    msg.append(FunSDK.TS("Alarm_Wireless"));
                }
            } else {
                title = AppUtils.translateAlarmName(db.optString("Event"));
            }
        }

        // Nothing further happens unless the per-device push switch "device_push_<mac>" is on.
        if (!AppUtils.isBlank(mac) && mPrefStoer.getBoolean("device_push_" + mac, false)) {
            for (int i = 0; i < mDevices.size(); i++) {
                PushDeviceInfo dev = mDevices.get(i);
                if (dev.getSn().equals(mac)) {
                    if (db != null && db.has("Channel")) {
                        // Channel is zero-based in the JSON and shown one-based, so Channel 0 is
                        // displayed as channel 1.
                        int chan = db.optInt("Channel") + 1;
                        this.title = dev.getInfo().getDeviceName() + "(" + FunSDK.TS("Serial_Number2")
                                + DensityUtil.formatSn(mac) + " " + FunSDK.TS("Channel2") + chan + ")";
                    } else {
                        this.title = mDevInfos.get(i).getDeviceName() + "(" + FunSDK.TS("Serial_Number2")
                                + DensityUtil.formatSn(mac) + ")";
                    }
                    break;
                }
            }
            // The unread flag and event are posted before the notification, whether or not one is
            // shown.
            PreferenceStore.getInstance(this).putBoolean("new_push_msg_prefix" + mac, true);
            EventBus.getDefault().post(new EventBusAlarmPushInfo(mac, true));

            // title is a field, so once any alarm set it this check passes even when no device in
            // mDevices matched this serial.
            if (this.title != null) {
                mIndex++;
                FunSDK.Log("dealWithReceiveAlarm xm push pushId" + mIndex);
                showNotify(title, msg.toString(), mac, true, mIndex);
            }
        }
    }

    /**
     * 更新设备
     */
    public final void initDevices() {
        // Clears the shared vector in place and rebuilds it from mDevInfos, skipping entries whose
        // MAC text is not valid and any device already added, so an index here can differ from the
        // same device's index in mDevInfos.
        mDevices.removeAllElements();
        for (SDBDeviceInfo info : mDevInfos) {
            String ms = ByteConverter.bytesToString(info.st_0_Devmac);
            if (AppUtils.isValidText(ms)) {
                PushDeviceInfo deviceInfo = new PushDeviceInfo(ms, info);
                if (!mDevices.contains(deviceInfo)) {
                    mDevices.addElement(deviceInfo);
                }
            }
        }
    }

    // 更新未推送设备列表
    public final void updateNotPushDevices() {
        // Devices whose push switch is off are parked here so the repeating task never links them.
        mNotPushDeviceList.clear();
        for (PushDeviceInfo deviceInfo : mDevices) {
            if (!deviceInfo.getPush(this, false)) {
                mNotPushDeviceList.addElement(deviceInfo);
            }
        }
    }

    public SDBDeviceInfo getDeviceInfoFromMac(String devMac) {
        if (TextUtils.isEmpty(devMac)) {
            return null;
        }
        // The cache is refreshed only when the device manager has devices, so an empty manager
        // list leaves the previous mDevInfos in place.
        if (DeviceManager.getInstance().getDevices() != null
                && !DeviceManager.getInstance().getDevices().isEmpty()) {
            mDevInfos = DeviceManager.getInstance().getDevices();// 获取当前账户所有设备

        }
        // With mDevInfos non-null the search ends here; the mDevices fallback below is reached
        // only when mDevInfos is null.
        if (mDevInfos != null) {
            for (SDBDeviceInfo info : mDevInfos) {
                if (info != null && devMac.equals(ByteConverter.bytesToString(info.st_0_Devmac))) {
                    return info;
                }
            }
            return null;
        }
        if (mDevices != null) {
            for (int i = 0; i < mDevices.size(); i++) {
                PushDeviceInfo info = mDevices.get(i);
                if (info != null && devMac.equals(info.getSn())) {
                    return info.getInfo();
                }
            }
        }
        return null;
    }

    /**
     * 保存新的消息ID
     *
     * @param msgId
     */
    public static void putMsgId(String msgId) {
        // The queue holds at most 100 IDs; when full, offer fails, the oldest ID is dropped and
        // the new one added, so the 101st ID evicts the first.
        if (msgId != null && deqMsgIds != null) {
            synchronized (deqMsgIds) {
                if (!deqMsgIds.offer(msgId)) {
                    deqMsgIds.poll();
                    deqMsgIds.add(msgId);
                }
            }
        }
    }

    /**
     * 检查消息ID是否存在
     *
     * @param msgId
     * @return
     */
    public static boolean isMsgIdExist(String msgId) {
        if (deqMsgIds == null) {
            return false;
        }

        // Locks the same queue as putMsgId so a check never sees a half-finished eviction.
        synchronized (deqMsgIds) {
            return deqMsgIds.contains(msgId);
        }
    }

    /**
     * Returns -1 until onCreate has registered the SDK user.
     */
    public static int getRegUserHandle() {
        return userId;
    }

}
