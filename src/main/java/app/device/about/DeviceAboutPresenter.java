/*
 * Drives the device-about screen: it sends asynchronous FunSDK requests for the current device's
 * location, connection type, clock and upgrade status, and turns each reply arriving in
 * OnFunSDKResult into view updates. requestDeviceInfo must run first, since it sets the deviceInfo
 * that every later command reads. Replies are dispatched on message.what. The location reply is
 * kept for the time-sync dialog, a SystemInfo reply starts an HTTP release check whose answer
 * returns through AboutHandler, and the upgrade-state reply sets upgradeState for
 * startOnlineUpgrade. Time sync pushes the phone's zone offset, daylight-saving rule and local
 * clock to the device.
 */
package app.device.about;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.bean.DEV_StatusNatInfo_JSON;
import com.lib.bean.DEV_SystemInfo_JSON;
import com.lib.bean.DSTimeBean;
import com.lib.bean.DayLightTimeBean;
import com.lib.bean.HandleConfigData;
import com.lib.bean.LocationBean;
import com.lib.bean.SystemInfoBean;
import com.lib.bean.TimeZoneBean;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_NatStatusInfo;
import com.mobile.myeye.device.devabout.view.DeviceAboutActivity;
import com.mobile.myeye.setting.QRCodeActivity;
import com.mobile.myeye.view.sweetAlert.SweetAlertDialog;

import app.device.info.DeviceAboutView;
import app.device.info.DeviceNetInfoView;

import app.util.AppUtils;
import util.StringUtils2;

import app.device2.DeviceManager;
import app.device2.DeviceInfo;

import config.ByteConverter;
import devconfig.ConfigParam;
import ui.ErrorReporter;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The view calls requestDeviceInfo and the action methods, and FunSDK delivers replies to
 * OnFunSDKResult, which ends by forwarding each message to view.onFunSdkMessage.
 */
public class DeviceAboutPresenter implements DeviceNetInfoView {
    /**
     * Last connection-type code from the 5151 reply; the same value is copied to
     * deviceInfo.connectType.
     */
    public int transmitMode;
    /**
     * sessionId, retCode and timeQueryResult are filled by parseQueryResult; timeQueryResult
     * becomes null after a negative Ret or a JSON error.
     */
    public String sessionId;
    public int retCode;
    public String timeQueryResult;
    public ConfigParam systemInfoConfig;
    /**
     * Seed passed to FunSDK.GetId in the constructor; the returned id replaces it and is the
     * handle given to every FunSDK request here.
     */
    public int sdkHandle = 0xFF00FF;
    public DeviceInfo deviceInfo;
    public ConfigParam natStatusConfig;
    public DEV_SystemInfo_JSON systemInfo;
    public DEV_StatusNatInfo_JSON natStatus;
    public SDK_NatStatusInfo natStatusInfo;
    public LocationBean location;
    public SweetAlertDialog syncTimeDialog;
    /**
     * Holds -1 until a 5125 reply with a non-negative state arrives; startOnlineUpgrade sends
     * whatever value it holds.
     */
    public int upgradeState = -1;
    /**
     * Epoch milliseconds of the last accepted QR click; it starts at 0, so the first click always
     * passes the one-second check.
     */
    public long lastQrClickTime;
    /**
     * Time text shown to the user, set from the device's OPTimeQuery answer or from the phone
     * clock in triggerSyncTime.
     */
    public String timeString;
    public AboutHandler handler;

    public DeviceAboutView view;

    /**
     * The view's context must be a DeviceAboutActivity, or the cast that builds the handler throws
     * ClassCastException.
     */
    public DeviceAboutPresenter(DeviceAboutView view) {
        this.view = view;
        sdkHandle = FunSDK.GetId(sdkHandle, this);
        handler = new AboutHandler((DeviceAboutActivity) this.view.getContext());
    }
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the presenter; checkLatestRelease posts its result here from an OkHttp worker
     * thread.
     */
    public class AboutHandler extends Handler {
        //持有弱引用DeviceAboutActivity,GC回收时会被回收掉.
        public WeakReference<DeviceAboutActivity> activityWeakReference;
        public AboutHandler(DeviceAboutActivity activity) {
            this.activityWeakReference = new WeakReference<DeviceAboutActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Passes every message, such as the 1 or 0 posted by checkLatestRelease, to the view
            // together with the weak reference.
            view.handleMessage(activityWeakReference, msg);
        }
    }

    @Override
    public DEV_StatusNatInfo_JSON getNatStatus() {
        return natStatus;
    }

    @Override
    public int getUpgradeState() {
        return upgradeState;
    }

    @Override
    public void requestDeviceInfo() {
        //加载DevNatInfo
        natStatusInfo = new SDK_NatStatusInfo();
        natStatus = new DEV_StatusNatInfo_JSON();
        systemInfo = new DEV_SystemInfo_JSON();
        // Fresh holders on every call. Channel -1 is used for both configs.
        natStatusConfig = new ConfigParam<>("Status.NatInfo", natStatus, null);
        natStatusConfig.channel = -1;
        systemInfoConfig = new ConfigParam<DEV_SystemInfo_JSON>("SystemInfo", systemInfo, null);
        systemInfoConfig.channel = -1;
        // The NAT config is registered with the view as get-and-set, the system-info config as
        // get-only.
        view.addGetSetConfig(natStatusConfig);
        view.addGetOnlyConfig(systemInfoConfig);
        // deviceInfo is first set here. startOnlineUpgrade, showSyncTimeDialog, showDeviceQrCode,
        // startUpgradeByFile and the result handler all dereference it, so they need
        // requestDeviceInfo to have run first.
        deviceInfo = DeviceManager.getInstance().getCurrentDeviceInfo();
        // The answer is matched by its General.Location name in the 5128 branch and stored for the
        // time-sync dialog.
        FunSDK.DevGetConfigByJson(sdkHandle, deviceInfo.devId, "General.Location", 1024, -1, 5000, 0);
        FunSDK.DevGetConnectType(sdkHandle, deviceInfo.devId, 0);
        // The answer is matched by its OPTimeQuery name in the 5131 block, which reads the device
        // time.
        FunSDK.DevCmdGeneral(sdkHandle, deviceInfo.devId, 1452, "OPTimeQuery",
                -1, 5000, null, 0, 0);
        FunSDK.DevCheckUpgradeAllNet(sdkHandle, deviceInfo.devId, 0);
    }

    @Override
    public void startOnlineUpgrade() {
        // Sends back the state stored by the 5125 branch, or -1 if none has arrived and the view
        // has not set one.
        FunSDK.DevStartUpgrade(sdkHandle, deviceInfo.devId, upgradeState, 0);
    }

    @Override
    public void showSyncTimeDialog() {
        // The dialog is built once and reused; later calls only show it again when it is not
        // already visible.
        if (syncTimeDialog == null) {
            syncTimeDialog = new SweetAlertDialog(view.getContext()).setTitleText(FunSDK.TS("Auto_SynTime"))
                    .setCancelText(FunSDK.TS("Cancel")).setConfirmText(FunSDK.TS("OK"))
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                        }
                    }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            // Pushes the time zone, plus the daylight-saving rule if a location
                            // was received, before the clock itself; with no location only the
                            // zone is sent.
                            applyTimeZone(sdkHandle, deviceInfo.devId, location);
                            triggerSyncTime();
                            sweetAlertDialog.dismiss();
                        }
                    });
        }
        if (!syncTimeDialog.isShowing()) {
            syncTimeDialog.show();
        }
    }

    @Override
    public int OnFunSDKResult(Message message, MsgContent ex) {
        // Each case acts on message.what; a negative arg1 is treated as failure, and ex.str names
        // the config or command that answered.
        switch (message.what) {
            case 5119: {
                // Only a negative result is acted on here, by showing the failure.
                if (message.arg1 < 0) {
                    view.showUpgradeFailed();
                }
                break;
            }

            case 5120: {
                // arg1 selects the stage and arg2 carries its value; stage 10 resets upgradeState
                // to 0, so a later startOnlineUpgrade sends 0.
                int stage = message.arg1;
                if (stage == 1) {
                    view.showDownloadProgress(message.arg2);
                } else if (stage == 2) {
                    view.showUpgradeProgress(message.arg2);
                } else if (stage == 3) {
                    view.showUploadProgress(message.arg2);
                } else if (stage == 10) {
                    upgradeState = 0;
                    view.onUpgradeFinished(message.arg2);
                }
            }
            // falls through

            case 5131: {
                // Only OPTimeQuery answers are read here; any other message reaching this block
                // with a negative arg1 goes to the error reporter.
                if ("OPTimeQuery".equals(ex.str)) {
                    if (message.arg1 >= 0 && ex.pData != null) {
                        // parseQueryResult fills timeQueryResult; a false result, such as a
                        // negative Ret, leaves the label and clock untouched.
                        if (parseQueryResult(ByteConverter.bytesToString(ex.pData), "OPTimeQuery")) {
                            timeString = this.timeQueryResult;
                            if (timeString != null) {
                                view.setDeviceTimeText(timeString);
                                // The device time must be in yyyy-MM-dd HH:mm:ss form; a string
                                // that fails to parse is logged and the clock is not started,
                                // though the text has already been set.
                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                                try {
                                    Date date = dateFormat.parse(timeString);
                                    view.startDeviceClock(date.getTime());
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        // On a failed query or an empty payload the clock starts from the phone's
                        // current time instead.
                        view.startDeviceClock(System.currentTimeMillis());
                    }
                } else if (message.arg1 < 0) {
                    ErrorReporter.getInstance().handleError(message.what, message.arg1, ex.str, false);
                }
                break;
            }


            case 5128: {
                if (message.arg1 >= 0) {
                    if (ex.str.equals("SystemInfo")) {
                        HandleConfigData<SystemInfoBean> info = new HandleConfigData<>();
                        if (info.getDataObj(ByteConverter.bytesToString(ex.pData), SystemInfoBean.class)) {
                            SystemInfoBean systemInfoBean = info.getObj();
                            String version = systemInfoBean.getSoftWareVersion();
                            String[] array = version.split("\\.");
                            // Needs at least seven dot-separated parts; parts from index 3 on are
                            // joined without dots, so a.b.c.d.e.f.g gives defg, which is sent with
                            // the build time to checkLatestRelease.
                            if (array.length >= 7) {
                                StringBuffer sv = new StringBuffer();
                                for (int i = 3; i < array.length; i++) {
                                    sv.append(array[i]);
                                }
                                if (sv.length() > 0) {
                                    checkLatestRelease(sv.toString(), systemInfoBean.getBuildTime());
                                }
                            }
                        }
                    } else if (StringUtils2.isEqual(ex.str, "General.Location")) {
                        HandleConfigData<LocationBean> optLocationBean = new HandleConfigData<LocationBean>();
                        if(optLocationBean.getDataObj(ByteConverter.bytesToString(ex.pData), LocationBean.class)){
                            // Kept for applyTimeZone; if this reply never arrives, a sync sends
                            // only the time zone.
                            location = optLocationBean.getObj();
                        }
                    }
                }
                break;
            }
            case 5129: {
                // timeString was set by triggerSyncTime before the set request went out, so on
                // success the label shows the phone time that was sent, not a new reading from the
                // device.
                if ("OPTimeSetting".equals(ex.str)) {
                    if (message.arg1 < 0) {
                        Toast.makeText(view.getContext(), FunSDK.TS("Time_Syn_Failure"), Toast.LENGTH_SHORT).show();
                        break;
                    }
                    view.setDeviceTimeText(timeString);
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        Date date = dateFormat.parse(timeString);
                        view.startDeviceClock(date.getTime());
                        Toast.makeText(view.getContext(), FunSDK.TS("Time_Syn_Success"), Toast.LENGTH_SHORT).show();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case 5151: {
                // arg1 is stored both here and on the shared deviceInfo, where the 5125 branch
                // reads connectType to choose its upgrade UI.
                if (message.arg1 >= 0) {
                    deviceInfo.connectType = message.arg1;
                    transmitMode = message.arg1;
                    // Maps codes to labels; 2, 3, 4 and any code above 13 all show IP.
                    if (transmitMode == 0) {
                        view.setConnectTypeText(FunSDK.TS("P2P_Mode"));
                    } else if (transmitMode == 1) {
                        view.setConnectTypeText(FunSDK.TS("Transmit_Mode"));
                    } else if (transmitMode == 2) {
                        view.setConnectTypeText("IP");
                    } else if (transmitMode == 5) {
                        view.setConnectTypeText("RPS");
                    } else if (transmitMode == 6) {
                        view.setConnectTypeText("RTS P2P");
                    } else if (transmitMode == 7) {
                        view.setConnectTypeText("RTS Proxy");
                    } else if (transmitMode == 8) {
                        view.setConnectTypeText("P2P_V2");
                    } else if (transmitMode == 9) {
                        view.setConnectTypeText("Proxy_V2");
                    } else if (transmitMode == 10) {
                        view.setConnectTypeText("XTS-P2P");
                    } else if (transmitMode == 11) {
                        view.setConnectTypeText("XTS-RELAY");
                    } else if (transmitMode == 12) {
                        view.setConnectTypeText("XTC-P2P");
                    } else if (transmitMode == 13) {
                        view.setConnectTypeText("XTC-RELAY");
                    } else {
                        view.setConnectTypeText("IP");
                    }
                }
                break;
            }
            case 5125: {
                // The progress indicator is hidden for every outcome, failure included.
                view.setProgressVisible(false);
                int uState = message.arg1;
                if (uState < 0) {
                    // A negative state disables the upgrade row and offers upgrade from a local
                    // file; upgradeState keeps its previous value.
                    view.setUpgradeClickable(false);
                    view.showLocalUpdateEntry();
                    break;
                }
                // Kept so that startOnlineUpgrade passes it back to DevStartUpgrade. The 5120
                // branch resets it to 0 at stage 10.
                this.upgradeState = uState;
                // State 0 and states above 1 share one rule: connectType 0 or 1 shows the
                // newest-version text with the row disabled. For other connection types, state 0
                // offers the local-file entry, while higher states enable an online upgrade.
                if (uState == 0) {
                    if (deviceInfo.connectType == 0 || deviceInfo.connectType == 1) {
                        view.setUpgradeClickable(false);
                        view.setUpgradeStateText(FunSDK.TS("Version_newest_user"));
                    } else {
                        view.setUpgradeClickable(true);
                        view.showLocalUpdateEntry();
                    }
                } else if (uState == 1) {
                    // State 1 enables an online upgrade whatever the connection type.
                    view.setUpgradeRowFocusable(true);
                    view.setUpgradeClickable(true);
                    view.setUpgradeStateText(FunSDK.TS("Can_Upgrade"));
                    view.enableUpgradeClick();
                    view.enableUpgradeTouch();
                } else {
                    if (deviceInfo.connectType == 0 || deviceInfo.connectType == 1) {
                        view.setUpgradeClickable(false);
                        view.setUpgradeStateText(FunSDK.TS("Version_newest_user"));
                    } else {
                        view.setUpgradeClickable(true);
                        view.setUpgradeStateText(FunSDK.TS("Can_Upgrade"));
                        view.enableUpgradeClick();
                        view.enableUpgradeTouch();
                    }
                }
                break;

            }
        }
        // Runs for every message, after any case, including cases that leave early with break.
        view.onFunSdkMessage(message, ex);
        return 0;
    }

    @Override
    public void showDeviceQrCode(String s) {
        long current = System.currentTimeMillis();
        // A blank argument only shows a toast and does not update lastQrClickTime.
        if (AppUtils.isBlank(s)) {
            Toast.makeText(view.getContext(), FunSDK.TS("EE_CLOUD_DEV_MAC_EMPTY"), Toast.LENGTH_SHORT).show();
        } else if (current - lastQrClickTime > 1000) {
            lastQrClickTime = current;
            String password = FunSDK.DevGetLocalPwd(deviceInfo.devId);
            String userName = FunSDK.DevGetLocalUserName(deviceInfo.devId);
            try {
                int type = 0;
                // Device type falls back to 0 when the device manager has no record for this id.
                SDBDeviceInfo info = DeviceManager.getInstance().selectDevice(this.deviceInfo.devId);
                if (null != info) {
                    type = info.st_7_nType;
                }
                // The string from EncDevInfo, built from id, local user name, password and type,
                // is handed to QRCodeActivity as the code extra; any exception is logged and no
                // screen opens.
                String json = FunSDK.EncDevInfo(this.deviceInfo.devId, userName, password, type);
                Intent intent = new Intent(view.getContext(), QRCodeActivity.class);
                intent.putExtra("code", json);
                view.getContext().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void startUpgradeByFile(String s) {
        // s is passed as the file argument of the upgrade; deviceInfo must already be set.
        FunSDK.DevStartUpgradeByFile(sdkHandle, deviceInfo.devId, s, 0);
    }

    @Override
    public void setUpgradeState(int i) {
        // Lets the view override the state that startOnlineUpgrade will send.
        this.upgradeState = i;
    }

    @Override
    public DEV_SystemInfo_JSON getSystemInfo() {
        return systemInfo;
    }

    /**
     * Returns true only when the text parses to a JSON object whose Ret is not negative; a missing
     * Ret reads as 0 and counts as success. sessionId and timeQueryResult are then taken from
     * SessionID and the given key, and either may be null.
     */
    public final boolean parseQueryResult(String str, String key) {
        try {
            JSONObject jSONObject = JSON.parseObject(str);
            // A null parse returns false but leaves the previous timeQueryResult in place.
            if (jSONObject == null) {
                return false;
            }
            this.retCode = jSONObject.getIntValue("Ret");
            if (this.retCode < 0) {
                this.timeQueryResult = null;
                return false;
            }
            this.sessionId = jSONObject.getString("SessionID");
            this.timeQueryResult = jSONObject.getString(key);
            return true;
        } catch (JSONException e) {
            this.timeQueryResult = null;
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Finds the current year's daylight-saving window of timeZone to the day by testing midnight
     * of dates in that zone. For a zone without DST it returns a bean with useDLT false and no
     * dates filled; any exception is swallowed and the fields set so far are returned.
     */
    public DayLightTimeBean computeDaylightTime(TimeZone timeZone) {
        DayLightTimeBean timeBean = new DayLightTimeBean();
        timeBean.useDLT = timeZone.useDaylightTime();
        if (timeBean.useDLT) {
            try {
                Date date1 = new Date();
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
                formatter.setTimeZone(timeZone);
                SimpleDateFormat formatterDay = new SimpleDateFormat("yyyy-MM-dd");
                formatterDay.setTimeZone(timeZone);
                SimpleDateFormat formatterEnd = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                formatterEnd.setTimeZone(timeZone);

                timeBean.year = Integer.parseInt(formatter.format(date1));
                // First pass checks the 1st of each month: beginMonth becomes the first month
                // whose 1st is in DST, and endMonth the next month whose 1st is not. For a zone in
                // DST from late March to late October, 1 April and 1 November give beginMonth 4
                // and endMonth 11.
                for (int i = 1; i <= 12; i++) {
                    String time = String.format("%04d-%02d-%02d", timeBean.year, i, 1);
                    // 判断是否在夏令时
                    if (timeBean.beginMonth == 0) {
                        if (timeZone.inDaylightTime(formatterDay.parse(time))) {
                            timeBean.beginMonth = i;
                        }
                    }
                    // In the iteration that sets beginMonth the date is in DST, so endMonth cannot
                    // be set to that same month.
                    if (timeBean.beginMonth > 0 && timeBean.endMonth == 0) {
                        if (!timeZone.inDaylightTime(formatterDay.parse(time))) {
                            timeBean.endMonth = i;
                            break;
                        }
                    }
                }
                boolean findBegin = false;
                // Scans the month before beginMonth for its first day in DST; with beginMonth 4
                // this scans March, and a found day becomes beginDay while beginMonth drops to 3.
                for (int i = 1; i <= 31 && timeBean.beginMonth > 1; i++) {
                    String time = String.format("%04d-%02d-%02d", timeBean.year, timeBean.beginMonth - 1, i);

                    if (timeZone.inDaylightTime(formatterDay.parse(time))) {
                        timeBean.beginDay = i;
                        findBegin = true;
                        break;
                    }
                }
                // If nothing was found, including when beginMonth is 1 and the scan was skipped,
                // beginDay is the first day of beginMonth itself that is in DST; a zone already in
                // DST on 1 January gets January 1.
                if (!findBegin) {
                    for (int i = 1; i <= 31; i++) {
                        String time = String.format("%04d-%02d-%02d", timeBean.year, timeBean.beginMonth, i);
                        if (timeZone.inDaylightTime(formatterDay.parse(time))) {
                            timeBean.beginDay = i;
                            break;
                        }
                    }
                } else {
                    timeBean.beginMonth--;
                }

                // endDay defaults to 1, and the month before endMonth is scanned for its first day
                // out of DST. With endMonth 11, a found October day moves endMonth to 10; if every
                // day of that month is still in DST, the end stays on the 1st of endMonth.
                if (timeBean.endMonth > 1) {
                    timeBean.endDay = 1;
                    for (int i = 1; i <= 31; i++) {
                        String time = String.format("%04d-%02d-%02d", timeBean.year, timeBean.endMonth - 1, i);
                        if (!timeZone.inDaylightTime(formatterDay.parse(time))) {
                            timeBean.endMonth--;
                            timeBean.endDay = i;
                            break;
                        }
                    }
                }


            } catch (Exception localThrowable) {
            }
        }
        return timeBean;
    }

    @Override
    public void showRebootDialog() {
        // Confirm sends the OPMachine Reboot command and closes the screen at once without waiting
        // for its reply; the view's context must be an Activity.
        new SweetAlertDialog(view.getContext()).setTitleText(FunSDK.TS("Sure_to_restart_device"))
                .setCancelText(FunSDK.TS("Cancel")).setConfirmText(FunSDK.TS("OK"))
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                JSONObject object = new JSONObject();
                object.put("Action", "Reboot");
                FunSDK.DevCmdGeneral(sdkHandle, deviceInfo.devId,
                        1450, "OPMachine",
                        1024, 5000, HandleConfigData.getSendData(
                                "OPMachine", "0x01",
                                object).getBytes(), -1, 0);
                Toast.makeText(view.getContext(), FunSDK.TS("Rebooting_wait"), Toast.LENGTH_SHORT).show();
                sweetAlertDialog.dismiss();
                ((Activity)view.getContext()).finish();
            }
        }).show();
    }

    /**
     * Sends the phone's zone offset, then the phone's current local time as OPTimeSetting;
     * timeString is stored before the send so the success reply can display it.
     */
    public final void triggerSyncTime() {
        TimeZoneBean timeZoneBean = new TimeZoneBean();
        timeZoneBean.timeMin = getTimeZoneMinutes();
        timeZoneBean.FirstUserTimeZone = 0;
        FunSDK.DevSetConfigByJson(sdkHandle, deviceInfo.devId, "System.TimeZone",
                HandleConfigData.getSendData("System.TimeZone", "0x" + Integer.toHexString(1), timeZoneBean), -1, 5000, 0);
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        // Same yyyy-MM-dd HH:mm:ss pattern that the 5129 branch parses back from timeString.
        SimpleDateFormat sds = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String str = sds.format(calendar.getTime());
        this.timeString = str;
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("Name", "OPTimeSetting");
        jSONObject.put("SessionID", "0x00000001");
        jSONObject.put("OPTimeSetting", str);
        FunSDK.DevSetConfigByJson(sdkHandle, deviceInfo.devId, "OPTimeSetting", jSONObject.toJSONString(), -1, 5000, 0);
    }

    /**
     * i is the FunSDK handle and str the device id. The zone is always sent, while
     * General.Location is sent only when a location is given, with its DST rule rebuilt from the
     * phone's default time zone.
     */
    public void applyTimeZone(int i, String str, LocationBean location) {
        TimeZoneBean timeZoneBean = new TimeZoneBean();
        timeZoneBean.timeMin = getTimeZoneMinutes();
        timeZoneBean.FirstUserTimeZone = 0;
        FunSDK.DevSetConfigByJson(i, str, "System.TimeZone",
                HandleConfigData.getSendData("System.TimeZone", "0x" + Integer.toHexString(1),
                        timeZoneBean), -1, 5000, 0);
        if (location != null) {
            TimeZone tz = TimeZone.getDefault();
            // Start and end dates come from computeDaylightTime and use the current year;
            // beginMonth 3 with beginDay 26 gives a start of the 26th of March.
            DayLightTimeBean timeBean = computeDaylightTime(tz);
            if (timeBean != null) {
                if (timeBean.useDLT) {
                    location.setdSTRule("On");

                    DSTimeBean begin = new DSTimeBean();
                    begin.setYear(timeBean.year);
                    begin.setMonth(timeBean.beginMonth);
                    begin.setDay(timeBean.beginDay);

                    DSTimeBean end = new DSTimeBean();
                    end.setYear(timeBean.year);
                    end.setMonth(timeBean.endMonth);
                    end.setDay(timeBean.endDay);
                    location.setdSTStart(begin);
                    location.setdSTEnd(end);
                } else {
                    location.setdSTRule("Off");
                }
            }
            FunSDK.DevSetConfigByJson(i, str, "General.Location",
                    HandleConfigData.getSendData("General.Location", "0x02",
                            location), -1, 5000, 0);
        }
    }

    /**
     * Masks the joined version string, posts it with the build time as JSON, and reports the
     * release flag to handler: message 1 when data.release is true, 0 when false. A network
     * failure, a body without data or release, or an unparsable body sends no message.
     */
    public final void checkLatestRelease(String version, String releaseDate) {
        JSONObject json = new JSONObject();
        json.put("devId", maskDevId(version));
        json.put("releaseDate", releaseDate);
        // A new client is built on every call.
        OkHttpClient client = new OkHttpClient();
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(mediaType, json.toJSONString());
        Request request = new Request.Builder()
                .url("https://updates.example/soft/api/infoVersionView/findRelease")
                .post(requestBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response != null) {
                    String string = response.body().string();
                    try {
                        JSONObject content = JSON.parseObject(string);
                        if (content != null && content.containsKey("data")) {
                            JSONObject data = content.getJSONObject("data");
                            if (data != null && data.containsKey("release")) {
                                boolean release = data.getBoolean("release");
                                handler.sendEmptyMessage(release ? 1 : 0);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    /**
     * 返回时区指定,单位：分
     */
    public final int getTimeZoneMinutes() {
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        int offset = cal.get(Calendar.ZONE_OFFSET);
        // ZONE_OFFSET is the raw offset without daylight saving. It is converted to whole minutes
        // before the sign is flipped: UTC+8 gives 28800000 ms, then -480; UTC+5:30 gives
        // 19800000 ms, then -330.
        return -(offset / 60 / 1000);
    }

    /**
     * Replaces a middle span while keeping the length: if the sixth character sorts below '5',
     * characters 8 to 18 become eleven X's, otherwise characters 8 to 16 become XXXXX0000. For
     * abcde3ghijklmnopqrstu the first branch gives abcde3ghXXXXXXXXXXXtu. A string too short for
     * these substrings, or null, is logged and returned unchanged.
     */
    public static String maskDevId(String code) {
        try {
            if (code.charAt(5) < '5') {
                return code.substring(0, 8) + "XXXXXXXXXXX" + code.substring(19);
            }
            return code.substring(0, 8) + "XXXXX0000" + code.substring(17);
        } catch (Exception e) {
            e.printStackTrace();
            return code;
        }
    }

    @Override
    public void setNatStatus(DEV_StatusNatInfo_JSON natStatus) {
        this.natStatus = natStatus;
    }

    @Override
    public void setSystemInfo(DEV_SystemInfo_JSON systemInfo) {
        this.systemInfo = systemInfo;
    }
}
