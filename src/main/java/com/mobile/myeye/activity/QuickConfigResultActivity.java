/*
 * Runs a time-limited Wi-Fi provisioning session for devices and shows each device it finds as a
 * tappable icon. The "linkType" extra picks the mode: 0 sends the network name, password and DHCP
 * details through quick config, and any other value sends a packed SDK_NetWifiConfig through
 * direct link. initData reads the extras and builds the views, then starts a one-second Timer and
 * then startWifiConfig. The Timer and OnFunSDKResult both act on the UI thread through mHandler
 * and the SDK callback. Found devices pass through addResultView into mResultList. Both the
 * timeout in mHandler and onDestroy stop the SDK configuration.
 */
package com.mobile.myeye.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.bean.HandleConfigData;
import com.lib.bean.TimeZoneBean;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_CONFIG_NET_COMMON_V2;
import com.lib.sdk.struct.SDK_NetWifiConfig;
import com.mobile.myeye.entity.QuickConfigResult;
import com.mobile.myeye.entity.WiFiDevice;
import com.mobile.myeye.view.MyRadarView;
import com.mobile.myeye.view.sweetAlert.SweetAlertDialog;
import com.taba.cctvpro.R;

import app.base.BaseActivity;
import app.device2.DeviceInfo;
import app.device2.DeviceManager;
import app.util.WifiConnector;
import app.util.AppUtils;
import config.ByteConverter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import ui.ErrorReporter;

public class QuickConfigResultActivity extends BaseActivity {

    /**
     * Countdown handler: shows the remaining seconds and handles the timeout.
     */
    public Handler mHandler = new Handler() {
        // msg.what is the number of seconds left, posted by the startCountdown timer, so the UI
        // work here runs on the thread that created the Handler rather than on the Timer thread.
        @Override
        public void handleMessage(Message msg) {
            int m = msg.what;
            // A tick with 57 shows "57'" in the centre text view.
            mTvSeconds.setText(m + "'");
            if (m == 0) {
                //倒计时结束，跳转指定页面
                FunSDK.DevStopAPConfig();
                // After DevStopAPConfig, no further devices are expected, so the radar sweep is
                // stopped whichever mode is running.
                mRadarView.setSearching(false);

                if (mLinkType == 1) {
                    Toast.makeText(QuickConfigResultActivity.this, FunSDK.TS("WiFi_Config_Failed"), Toast.LENGTH_SHORT).show();
                    // In direct mode, the phone is switched back to the saved network whose SSID
                    // was passed in, before the screen closes.
                    WifiConnector.getInstance(QuickConfigResultActivity.this).enableSavedNetwork(mWifiInfo.getSSID());
                    QuickConfigResultActivity.this.finish();
                } else {
                    //报告失败
                    if (mResultList != null && mResultList.size() <= 0) {
                        new SweetAlertDialog(QuickConfigResultActivity.this, SweetAlertDialog.NORMAL_TYPE)
                                .setTitleText(FunSDK.TS("Quick_Config_Failed"))
                                .setContentText(FunSDK.TS("Go_To_Direct_Config"))
                                .setConfirmText(FunSDK.TS("OK"))
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        QuickConfigResultActivity.this.finish();
                                        sDialog.dismiss();
                                        //直接配网
                                        Intent intent = new Intent(QuickConfigResultActivity.this, DirectLinkActivity.class);
                                        intent.putExtra("wifiInfo", mWifiInfo);
                                        intent.putExtra("wifiResult", mWifiResult);
                                        intent.putExtra("wifiDhcp", mWifiDhcp);
                                        intent.putExtra("password", password);
                                        startActivity(intent);
                                    }
                                })
                                .setCancelText(FunSDK.TS("Cancel"))
                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        QuickConfigResultActivity.this.finish();
                                        sDialog.dismiss();
                                    }
                                })
                                .show();
                    }
                }
                // The Timer is cancelled just below, so no more ticks arrive; the reset value only
                // matters if startCountdown runs again.
                countdown = 60;
                mTimer.cancel();
                mTimer = null;
            }
        }
    };


    @Override
    public void onViewClick(int resId) {
        // The back arrow closes the screen; onDestroy then does the SDK and network cleanup.
        if (resId == R.id.iv_quick_config_result_back_btn) {
            finish();
        }
    }

    public ImageView mBack;
    public MyRadarView mRadarView;
    public RelativeLayout mLayoutContent;


    public TextView mTvSeconds;
    public TextView mTvDescription;


    /**
     * These four come from the launching Intent; startWifiConfig finishes the activity if any of
     * the first three is null.
     */
    public WifiInfo mWifiInfo;
    public ScanResult mWifiResult;
    public DhcpInfo mWifiDhcp;
    public String password;
    /**
     * Passed straight to DevStartAPConfig as its second argument in quick mode.
     */
    public int mVirsionStyle;
    public WiFiDevice mWiFiDevice;


    public String ssid;
    public int securityType;
    /**
     * Set to 1 when the current link speed is above 80; nothing in this class sets it back to 0.
     */
    public int highSpeed;


    /**
     * One entry per device icon on screen, each holding its random offsets and its config struct;
     * used to avoid duplicate icons and to detect the empty case at timeout.
     */
    public List<QuickConfigResult> mResultList;

    public AnimatorSet mAnimatorSet;
    public Timer mTimer;
    //反向倒计时从120开始
    public int countdown = 120;
    /**
     * Becomes true once a 5106 success arrives and is forwarded to the add-device screen.
     */
    public boolean isAPConfig;
    /**
     * Filled on a 5106 success; syncTimeToDevice and the 5129 branch both read its devId, so it
     * must be set before either runs.
     */
    public DeviceInfo devSession;
    public String localTime;
    public SDBDeviceInfo mDeviceInfo;

    /**
     * Every SDK reply for handles from allocHandle lands here; the return value is always 0.
     */
    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        System.out.println("msg.what--->" + msg.what);
        // Replies that arrive while the screen is closing are dropped so views are not touched
        // after finish.
        if (isFinishing()) return 0;
        switch (msg.what) {
            case 5106: {
                // A negative arg1 is handed to ErrorReporter, and the session keeps running until
                // timeout.
                if (msg.arg1 < 0) {   //错误
                    ErrorReporter.getInstance().report(msg.what, msg.arg1, msgContent.str, false);
                } else {
                    isAPConfig = true;
                    SDK_CONFIG_NET_COMMON_V2 obj = new SDK_CONFIG_NET_COMMON_V2();
                    devSession = DeviceManager.getInstance().getCurrentDeviceInfo();
                    // The time zone and clock are pushed before the payload is decoded; the
                    // replies come back later as 5129 messages.
                    syncTimeToDevice();
                    ByteConverter.fillStruct(obj, msgContent.pData);
                    addResultView(obj);
                }
                break;
            }
            case 5127: {
                // arg1 of 1 means only a status update; the text moves to the waiting message if
                // the saved network could be re-enabled.
                if (msg.arg1 == 1) {
                    mTvDescription.setText(FunSDK.TS("Wifi_Search_Find_Device"));
                    if (WifiConnector.getInstance(this).enableSavedNetwork(mWifiInfo.getSSID())) {
                        mTvDescription.setText(FunSDK.TS("Wifi_Search_Wait_Device_Connect"));
                    }
                } else if (msg.arg1 > 0) {
                    SDK_CONFIG_NET_COMMON_V2 obj = new SDK_CONFIG_NET_COMMON_V2();
                    ByteConverter.fillStruct(obj, msgContent.pData);
                    addResultView(obj);
                    mTvDescription.setText(FunSDK.TS("Wifi_Search_Device_Connected"));
                } else {
                    // Zero or negative results are reported and end the screen at once, unlike the
                    // 5106 error path.
                    ErrorReporter.getInstance().report(msg.what, msg.arg1, msgContent.str, true);
                    finish();
                }
                break;
            }
            case 5129: {
                // Only the reply for the time-zone setting triggers the logout, and only when
                // DeviceManager still knows the device.
                if ("System.TimeZone".equals(msgContent.str)) {
                    if ((mDeviceInfo = DeviceManager.getInstance().selectDevice(devSession.devId)) != null) {
                        FunSDK.DevLogout(allocHandle(), ByteConverter.bytesToString(mDeviceInfo.st_0_Devmac), 0);
                    }
                }
                break;
            }
        }
        return 0;
    }

    /**
     * 添加配置结果View,并添加缩放动画
     */
    public final void addResultView(final SDK_CONFIG_NET_COMMON_V2 common) {
        // A missing struct or a blank serial number adds nothing, so results without a serial
        // never become icons.
        if (common == null || AppUtils.isBlank(ByteConverter.bytesToString(common.st_14_sSn)))
            return;
        ImageView result = new ImageView(this);
        // The offsets fed to createResultLayoutParams are drawn between 0 and 80, and are redrawn
        // until mResultList.contains finds no match.
        QuickConfigResult config = new QuickConfigResult(AppUtils.randomInRange(0, 80), AppUtils.randomInRange(0, 80));
        while (mResultList.contains(config)) {
            config = new QuickConfigResult(AppUtils.randomInRange(0, 80), AppUtils.randomInRange(0, 80));
        }
        // If an entry's struct equals the new one, the method returns before anything is added to
        // the list or layout.
        for (QuickConfigResult q : mResultList) {
            if (q.getCommon().equals(common)) {
                return;
            }
        }
        config.setCommon(common);
        mResultList.add(config);
        result.setImageDrawable(getResources().getDrawable(R.drawable.phone2));
        result.setLayoutParams(createResultLayoutParams(config));
        result.setVisibility(View.INVISIBLE);
        mLayoutContent.addView(result);

        // 缩放动画
        List<Animator> animatorList = new ArrayList<>();
        // Scale goes 0 → 1.2 → 1 on both axes, which gives a small overshoot pop over 400 ms.
        animatorList.add(ObjectAnimator.ofFloat(result, "ScaleX", 0, 1.2f, 1));
        animatorList.add(ObjectAnimator.ofFloat(result, "ScaleY", 0, 1.2f, 1));
        // A fresh AnimatorSet is built for each icon, so mAnimatorSet always refers to the latest
        // icon's animation.
        initAnimator();
        mAnimatorSet.playTogether(animatorList);
        mAnimatorSet.start();
        result.setVisibility(View.VISIBLE);

        //设置点击事件
        result.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isFastClick drops repeated taps so only one AddDeviceBySearchActivity is
                // started.
                if (!AppUtils.isFastClick()) {
                    Intent intent = new Intent(QuickConfigResultActivity.this, AddDeviceBySearchActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("obj", common);
                    bundle.putSerializable("wiFiDevice", mWiFiDevice);
                    bundle.putInt("linkType", mLinkType);
                    bundle.putBoolean("isAPConfig", isAPConfig);

                    intent.putExtra("from", 0);
                    intent.putExtra("value", bundle);
                    //跳转过整个配置完成
                    QuickConfigResultActivity.this.startActivityForResult(intent, 200);

                }
            }
        });
    }


    /**
     * 配置完结显示的结果成功View
     */
    public final RelativeLayout.LayoutParams createResultLayoutParams(
            QuickConfigResult config) {
        // Icons are 50 sp square and placed relative to the seconds text view.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                AppUtils.spToPx(this, 50.0F), AppUtils.spToPx(this, 50.0F));
        // isCross picks the left or right side and isVertical picks above or below; for example, x
        // 30, y 10, cross true and vertical false place the icon left of and below tvSecond with
        // margins 30, 10, 30, 10.
        if (config.isCross()) {
            params.addRule(RelativeLayout.LEFT_OF, R.id.tvSecond);
        } else {
            params.addRule(RelativeLayout.RIGHT_OF, R.id.tvSecond);
        }
        if (config.isVertical()) {
            params.addRule(RelativeLayout.ABOVE, R.id.tvSecond);
        } else {
            params.addRule(RelativeLayout.BELOW, R.id.tvSecond);
        }
        params.setMargins(config.getX(), config.getY(), config.getX(), config.getY());
        return params;
    }

    /**
     * 配网方式
     */
    public int mLinkType;

    @Override
    public void initData(Bundle arg0) {

        // A missing extra means 0, which is quick config.
        mLinkType = getIntent().getIntExtra("linkType",0);
        //你选择连接的wifi
        mWifiInfo = getIntent().getParcelableExtra("wifiInfo");
        //扫描到的wifi信息
        mWifiResult = getIntent().getParcelableExtra("wifiResult");

        mWifiDhcp = getIntent().getParcelableExtra("wifiDhcp");
        //wifi密码
        password = getIntent().getStringExtra("password");
        mVirsionStyle = getIntent().getIntExtra("versionStyle", 0);
        if (mLinkType == 1) {
            // Direct link gets 90 seconds; all other modes keep the initial 120.
            countdown = 90;
            mWiFiDevice = (WiFiDevice) getIntent().getSerializableExtra("wiFiDevice");
        }


        // The list must exist before the SDK can call back into addResultView.
        mResultList = new ArrayList<>();
        setContentView(R.layout.activity_quick_config_result);
        mLayoutContent = (RelativeLayout) findViewById(R.id.content);
        mRadarView = (MyRadarView) findViewById(R.id.radar);
        mRadarView.setWillNotDraw(false);
        mBack = (ImageView) findViewById(R.id.iv_quick_config_result_back_btn);
        mBack.setOnClickListener(this);
        mTvSeconds = (TextView) findViewById(R.id.tvSecond);
        mTvDescription = (TextView) findViewById(R.id.tv_description);
        // The countdown starts before the SDK call, and both modes pass countdown * 1000 as their
        // timeout, so 120 seconds becomes about 120000 ms.
        startCountdown();
        startWifiConfig();
    }

    /**
     * 初始化insert动画
     */
    public final void initAnimator() {
        // Each call resets the duration and interpolator on a new set; any earlier set is simply
        // dropped.
        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.setDuration(400);
        mAnimatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
    }

    /**
     * 反向倒计时
     */
    public final void startCountdown() {
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The current value is sent first and decremented after, so the handler sees 120,
                // 119, … down to 0.
                mHandler.sendEmptyMessage(countdown--);
            }
        }, 0, 1000);
    }


    /**
     * 同步时间到设备
     */
    public final void syncTimeToDevice() {
        // Two configs are sent to devSession.devId, each with a 5000 ms timeout: the zone offset
        // in minutes, then the phone's local time.
        TimeZoneBean bean = new TimeZoneBean();
        bean.timeMin = getTimeZoneOffset();
        bean.FirstUserTimeZone = 0;
        FunSDK.DevSetConfigByJson(allocHandle(), devSession.devId,
                "System.TimeZone", HandleConfigData.getSendData("System.TimeZone", "0x1",
                        bean), -1, 5000, 0);

        // The default locale controls the calendar, but the pattern fixes the layout as
        // year-month-day hours:minutes:seconds.
        Calendar instance = Calendar.getInstance(Locale.getDefault());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String format = simpleDateFormat.format(instance.getTime());
        localTime = format;

        JSONObject nTimeSet = new JSONObject();
        // 封装为json格式的字符串数据
        nTimeSet.put("Name", "OPTimeSetting");
        // The JSON carries the session id "0x00000001", and the formatted local time sits under
        // the key that also names the command.
        nTimeSet.put("SessionID", "0x00000001");
        nTimeSet.put("OPTimeSetting", localTime);
        FunSDK.DevSetConfigByJson(allocHandle(), devSession.devId,
                "OPTimeSetting", nTimeSet.toJSONString(), -1, 5000, 0);
    }


    /**
     * 获取时区
     */
    public final int getTimeZoneOffset() {
        // Calendar.ZONE_OFFSET is the raw offset without daylight saving, so during summer time
        // the value sent is an hour off local clock time.
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        int zoneOffset = cal.get(java.util.Calendar.ZONE_OFFSET);
        // ZONE_OFFSET is in milliseconds and is turned into whole minutes, then negated.
        // UTC+8 gives 28800000 → 480 → -480; UTC+5:30 gives 19800000 → 330 → -330.
        int timeZoneOffset = -(zoneOffset / 60 / 1000);

        return timeZoneOffset;

    }

    /**
     * 开始配置wifi
     */
    public final void startWifiConfig() {
        // Without the chosen network, its scan result and DHCP data, no config string can be
        // built, so the screen reports failure and closes.
        if (mWifiInfo == null || mWifiResult == null || mWifiDhcp == null) {
            Toast.makeText(this, FunSDK.TS("Wifi_Connect_Failed2"), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        mRadarView.setSearching(true);
        ssid = AppUtils.stripQuotes(mWifiInfo.getSSID());
        securityType = AppUtils.getWifiEncryptionCode(mWifiResult.capabilities);
        // Code 3 from getWifiEncryptionCode is handled as WEP; a 10- or 26-character key is passed
        // through hexToString before use.
        if (securityType == 3) {
            //如果是wep加密，并且密码是10或者26位的话，转换密码
            if (password.length() == 10 || password.length() == 26) {
                password = AppUtils.hexToString(password);
            }
        }
        //快连
        if (mLinkType == 0) {
            StringBuffer bufferbuff = new StringBuffer();
            // For SSID Home and password secret this builds "S:HomeP:secretT:" followed by the
            // security code.
            bufferbuff.append("S:").append(ssid).append("P:").append(password).append("T:").append(securityType);
            if (mWifiInfo.getLinkSpeed() > 80) {
                highSpeed = 1;
            }
            StringBuffer bufferConfig = new StringBuffer();
            String netMask = Formatter.formatIpAddress(mWifiDhcp.netmask);
            if (mWifiDhcp.netmask == 0 || netMask.equals("0.0.0.0")) {
                netMask = "255.255.0.0";
            }
            // Each field is a name:value pair followed by a space, including after the last mac
            // entry.
            bufferConfig.append("gateway:").append(Formatter.formatIpAddress(mWifiDhcp.gateway)).append(" ")
                    .append("ip:").append(Formatter.formatIpAddress(mWifiDhcp.ipAddress)).append(" ")
                    .append("submask:").append(netMask).append(" ")
                    .append("dns1:").append(Formatter.formatIpAddress(mWifiDhcp.dns1)).append(" ")
                    .append("dns2:").append(Formatter.formatIpAddress(mWifiDhcp.dns2)).append(" ")
                    .append("mac:").append(mWifiInfo.getMacAddress()).append(" ");

            FunSDK.DevStartAPConfig(allocHandle(), mVirsionStyle, ssid, bufferbuff.toString(),
                    bufferConfig.toString(), Formatter.formatIpAddress(mWifiDhcp.gateway),
                    securityType, 0, mWifiInfo.getMacAddress(), countdown * 1000);
        } else {
            mTvDescription.setVisibility(View.VISIBLE);
            SDK_NetWifiConfig wifiConfig = new SDK_NetWifiConfig();
            wifiConfig.st_00_bEnable = true;
            ByteConverter.writeString((wifiConfig.st_01_sSSID), (ssid));
            // Each known encryption sets both cipher and auth strings; the default case leaves
            // both struct fields as initialised.
            switch (AppUtils.getWifiEncryption(mWifiResult.capabilities)) {
                case WPA2_CCMP:
                    ByteConverter.writeString((wifiConfig.st_05_sEncrypType), ("AES"));
                    ByteConverter.writeString((wifiConfig.st_06_sAuth), ("WPA2"));
                    break;
                case WPA2_TKIP:
                    ByteConverter.writeString((wifiConfig.st_05_sEncrypType), ("TKIP"));
                    ByteConverter.writeString((wifiConfig.st_06_sAuth), ("WPA2"));
                    break;
                case WPA_TKIP:
                    ByteConverter.writeString((wifiConfig.st_05_sEncrypType), ("TKIP"));
                    ByteConverter.writeString((wifiConfig.st_06_sAuth), ("WPA"));
                    break;
                case WPA_CCMP:
                    ByteConverter.writeString((wifiConfig.st_05_sEncrypType), ("AES"));
                    ByteConverter.writeString((wifiConfig.st_06_sAuth), ("WPA"));
                    break;
                case WEP:
                    ByteConverter.writeString((wifiConfig.st_05_sEncrypType), ("WEP"));
                    ByteConverter.writeString((wifiConfig.st_06_sAuth), ("SHARED"));
                    break;
                case NONE:
                    ByteConverter.writeString((wifiConfig.st_05_sEncrypType), ("NONE"));
                    ByteConverter.writeString((wifiConfig.st_06_sAuth), ("OPEN"));
                    break;
                default:
                    break;
            }
            // The key type is 0 for WEP unless securityType is 3 with a 10- or 26-character
            // password at this point; for every non-WEP network it is 1.
            if (mWifiResult.capabilities.contains("WEP")) {
                if (securityType == 3) {
                    if (password.length() == 10 || password.length() == 26) {
                        wifiConfig.st_07_nKeyType = 1;
                    } else {
                        wifiConfig.st_07_nKeyType = 0;
                    }
                } else {
                    wifiConfig.st_07_nKeyType = 0;
                }
            } else {
                wifiConfig.st_07_nKeyType = 1;
            }
            ByteConverter.writeString((wifiConfig.st_08_sKeys), (password));
            // Hands the settings to the camera through its hotspot; it answers with 5127.
            FunSDK.DevStartDirectLinkConfig(allocHandle(), ByteConverter.structToBytes(wifiConfig), countdown * 1000, 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a 100 result from the add-device screen is passed up, with its data, so the caller
        // also sees the completed setup.
        if (requestCode == 200 && resultCode == 100) {
            setResult(100, data);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // The Timer is cancelled first so no more ticks reach mHandler after the views are gone.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        // Called on every exit, even if the timeout already stopped the configuration.
        FunSDK.DevStopAPConfig();

        // In direct mode the phone is pointed back at the user's saved Wi-Fi; mWifiInfo may be
        // null if the extras were missing.
        if (mLinkType == 1 && mWifiInfo != null) {
            WifiConnector.getInstance(this).enableSavedNetwork(mWifiInfo.getSSID());
        }

        super.onDestroy();

    }


}
