/*
 * Quick-config screen that reads the phone's current Wi-Fi connection, lets the user check its
 * password and hands the network details to a result activity. Location permission is requested
 * when the page becomes visible, and on Android 13 and later nearby-Wi-Fi permission as well. Once
 * granted, a broadcast receiver is registered, and on Wi-Fi state changes it calls initWifiInfo to
 * fill the SSID, password and the wifiReady flag. Submitting scans for the current SSID off the
 * main thread, warns on 5 GHz, then starts QuickConfigResultActivity with request code 200. Its
 * result code 100 is passed back to the host activity.
 */
package com.mobile.myeye.device.adddevice.view;

import app.device.PasswordManager;
import app.device.WifiStateMonitor;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import ui.dialog.LoadingDialog;
import app.dialog.MessageDialogs;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import app.util.AppUtils;
import threadpool.ThreadPoolManager;

import com.lib.FunSDK;
import com.mobile.myeye.activity.QuickConfigResultActivity;
import com.mobile.myeye.fragment.BasePermissionFragment;
import com.taba.cctvpro.R;

import util.DensityUtil;

import io.reactivex.functions.Consumer;

public class QuickConfigFragment extends BasePermissionFragment implements View.OnClickListener {

    public TextView ssidTextView;
    public EditText passwordEditText;
    public ImageView showPasswordImage;
    public Button submitButton;


    public WifiManager wifiManager;
    public WifiInfo wifiInfo;  //当前手机连接的Wifi信息实例
    public DhcpInfo dhcpInfo;
    public String ssid; // Current connection WiFi SSID  当前连接的 WiFi 的 SSID
    public String password;
    /**
     * Computed in initWifiInfo from the first saved network whose SSID matches. It stays false
     * when no saved network matches, and then submitConfig accepts an empty password.
     */
    public boolean needPassword; // Whether the selected WiFi hotspot requires a password，选中的WiFi热点是否需要密码
    public boolean passwordVisible;
    /**
     * 是否已获取到当前连接的 WiFi 信息
     */
    public boolean wifiReady;
    public WifiStateReceiver wifiStateReceiver;
    public IntentFilter wifiStateFilter;
    // 广播接收器尚未注册时为 true
    public boolean receiverUnregistered = true;
    /**
     * Holds the running scan so that its first value or onDestroy can dispose of it.
     */
    public Disposable scanDisposable;
    public WifiStateMonitor wifiStateMonitor;
    /**
     * Written by the scan callback and later sent as the "wifiResult" extra; it is null if the
     * scan found nothing.
     */
    public ScanResult targetScanResult;

    public class WifiStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                // Only the disabled, enabling and enabled states reach initWifiInfo; any other
                // state, including a missing extra that falls back to 0, is ignored.
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                switch (wifiState) {
                    case WifiManager.WIFI_STATE_DISABLED:
                        initWifiInfo();
                        break;
                    case WifiManager.WIFI_STATE_ENABLING:
                        initWifiInfo();
                        break;
                    case WifiManager.WIFI_STATE_ENABLED:
                        // The receiver receives only while registered, so the flag is already
                        // false here and onDestroy still unregisters it.
                        initWifiInfo();
                        break;
                }

            }
        }
    }


    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quick_config, container, false);

        initView(view);
        return view;
    }

    public final void initView(View view) {
        ssidTextView = view.findViewById(R.id.tv_quick_config_wifi_ssid);
        passwordEditText = view.findViewById(R.id.et_quick_config_step_one_pwd);
        showPasswordImage = view.findViewById(R.id.iv_quick_config_step_one_show_pwd);
        submitButton = view.findViewById(R.id.btn_quick_config_submit);

        showPasswordImage.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // Starts with the password shown as plain text and the checked icon, which matches the
        // first branch of the toggle in onClick.
        passwordVisible = true;
        passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        passwordEditText.setText("");
        showPasswordImage.setImageDrawable(hostActivity.getResources().getDrawable(R.drawable.pwd_checked));

        // The monitor is used by scanCurrentWifi and refreshWifiInfo, so initView must run before
        // either of them.
        wifiStateMonitor = WifiStateMonitor.getInstance(attachedActivity);

    }

    @Override
    public void onInitData() {
        //监听wifi状态
        passwordVisible = false;
        // Only builds the receiver and filter; registration waits for onPermissionGranted, and
        // setUserVisibleHint checks that the receiver is non-null.
        wifiStateReceiver = new WifiStateReceiver();
        wifiStateFilter = new IntentFilter();
        wifiStateFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");//监听wifi是开关变化的状态
    }


    //重写此方法，从 Activity 收结果
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 200 is the request code used in startConfigActivity, and 100 is the result code relayed
        // unchanged before the host activity closes.
        if (requestCode == 200 && resultCode == 100) {
            attachedActivity.setResult(100, data);
            attachedActivity.finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Both the eye icon and submit are blocked until initWifiInfo has found a connected
        // network.
        if (!wifiReady) {
            Toast.makeText(hostActivity, FunSDK.TS("Please_Link_Wifi"), Toast.LENGTH_SHORT).show();
            return;
        }

        int id = v.getId();
        if (id == R.id.iv_quick_config_step_one_show_pwd) {
            // The cursor position is saved first and restored after the transformation changes, so
            // the cursor stays where it was.
            int index = passwordEditText.getSelectionStart();
            if (passwordVisible) {
                passwordVisible = false;
                passwordEditText.setTransformationMethod(PasswordTransformationMethod
                        .getInstance());
                showPasswordImage.setImageDrawable(hostActivity.getResources().getDrawable(R.drawable.pwd_unchecked));
            } else {
                passwordVisible = true;
                passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                showPasswordImage.setImageDrawable(hostActivity.getResources().getDrawable(R.drawable.pwd_checked));

            }
            passwordEditText.setSelection(index);
        } else if (id == R.id.btn_quick_config_submit) {
            scanCurrentWifi();
        }
    }

    public final void scanCurrentWifi() {
        // The emitter never completes; it emits 0 when no scan result matches ssid and the
        // ScanResult otherwise. RxJava cannot emit null, so 0 stands in for that case.
        scanDisposable = Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                wifiStateMonitor.findScanResult(ssid, new WifiStateMonitor.ScanCallback() {
                    @Override
                    public void onScanResult(ScanResult result) {
                        targetScanResult = result;
                        if (targetScanResult == null) {
                            emitter.onNext(0);
                        } else {
                            emitter.onNext(targetScanResult);
                        }
                    }
                });
            }
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // The loading dialog is shown on subscribe and dismissed when the first
                        // value arrives.
                        LoadingDialog.show(FunSDK.TS("Waiting2"));
                    }
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        LoadingDialog.dismiss();
                        // Disposing here stops the stream after its first value, so a later
                        // callback from the monitor cannot trigger another dialog or submit.
                        if (scanDisposable != null) {
                            scanDisposable.dispose();
                            scanDisposable = null;
                        }
                        // 未找到当前 WiFi 的扫描结果
                        if (o instanceof Integer && (Integer) o == 0) {
                            // On a miss, confirming refreshes the SSID and password and starts a
                            // new scan. This repeats for as long as the user keeps confirming.
                            MessageDialogs.showConfirmCancelDialog(attachedActivity,
                                    FunSDK.TS("TR_Get_WiFi_Result_F_Try_Again"),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            refreshWifiInfo();
                                            scanCurrentWifi();
                                        }
                                    }, null);
                        } else {
                            ScanResult result = (ScanResult) o;
                            String scanSsid = result.SSID;

                            int freq = result.frequency;
                            // 5GHz 频段
                            if (freq > 4900 && freq < 5900) {
                                MessageDialogs.showCustomButtonsDialog(attachedActivity,
                                        FunSDK.TS("TR_5GHz_WiFi_Continue"), FunSDK.TS("Cancel"), FunSDK.TS("TR_Is_continue_clear"), null,
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                submitConfig();
                                            }
                                        });
                            } else {
                                submitConfig();
                            }
                        }

                    }
                });

    }

    public final void submitConfig() {
        // The field is re-read from the edit text at submit, so edits made after initWifiInfo are
        // the ones sent.
        password = passwordEditText.getText().toString();// Current Wifi wifi password，当前Wifi wifi密码
        // A blank SSID or password is rejected only when the network needs a password; open
        // networks pass straight through.
        if (needPassword && (AppUtils.isBlank(ssid) || AppUtils.isBlank(password))) {
            Toast.makeText(hostActivity, FunSDK.TS("Wifi_Pwd_Is_Empty"), Toast.LENGTH_SHORT).show();
        } else {
            startConfigActivity(QuickConfigResultActivity.class);
        }
    }

    /**
     * Clears wifiReady so that onClick blocks further actions until a later Wi-Fi state change
     * finds a connection.
     */
    public final void showWifiNotConnected(String warn) {
        wifiReady = false;
        ssidTextView.setText(warn);
        passwordEditText.setText("");
        Toast.makeText(hostActivity, warn, Toast.LENGTH_SHORT).show();
    }


    /**
     * 初始化获取 WIFI 信息
     */

    public void initWifiInfo() {
        // Reset first so that a network not found among the saved ones is treated as open.
        needPassword = false;
        wifiManager = (WifiManager) hostActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // WiFi is turned on，WiFi 已打开
        if (null != wifiManager && wifiManager.isWifiEnabled()) {
            wifiInfo = wifiManager.getConnectionInfo();
            dhcpInfo = wifiManager.getDhcpInfo();
            ssid = AppUtils.stripQuotes(wifiInfo.getSSID());

            // A null or all-zero BSSID, or an SSID of "0x", is treated as not connected and takes
            // the prompt branch.
            if (null != wifiInfo && null != wifiInfo.getBSSID() && !wifiInfo.getBSSID().equals("00:00:00:00:00:00") && !"0x".equals(ssid)) {
                // Only the first saved network whose unquoted SSID matches decides needPassword,
                // because the loop breaks on the first match.
                List<WifiConfiguration> wifiConfiguration = wifiManager.getConfiguredNetworks();
                for (WifiConfiguration wifiConfiguration1 : wifiConfiguration) {
                    if (AppUtils.stripQuotes(wifiConfiguration1.SSID)
                            .equals(ssid)) {
                        // Whether the current WiFi requires a password，当前WiFi是否需要密码
                        needPassword = !wifiConfiguration1.allowedKeyManagement.isEmpty()
                                && !wifiConfiguration1.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE);
                        break;
                    }
                }

                ssidTextView.setText(ssid);
                //从手机中获取密码
                password = PasswordManager.getInstance(hostActivity).getWifiPassword(hostActivity, ssid);
                passwordEditText.setText(password);
                wifiReady = true;
            } else {
                // SSID 无法获取用户提示手动连接
                showWifiNotConnected(FunSDK.TS("Please_Link_Wifi"));
            }

        } else {
            // If the WiFi is not turned on, the user is prompted to turn on
            // WiFi，wifi 没有打开，提示用户打开 WiFi

            showWifiNotConnected(FunSDK.TS("Please_Link_Wifi"));
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing stops a pending scan from updating views or opening dialogs after the fragment
        // is destroyed.
        if (scanDisposable != null) {
            scanDisposable.dispose();
            scanDisposable = null;
        }
        if (null != hostActivity) {
            if (null != wifiStateReceiver) {
                // Android throws IllegalArgumentException when unregistering a receiver that was
                // never registered. The flag is cleared only in onPermissionGranted, so this skips
                // that case.
                if (!receiverUnregistered) {
                    hostActivity.unregisterReceiver(wifiStateReceiver); // cancel wifi monitoring，取消 wifi 监听
                }
            }
        }
    }

    public final void refreshWifiInfo() {
        // Used by the retry path, where it reads the SSID from the monitor and not from the
        // WifiManager as initWifiInfo does.
        ssid = DensityUtil.formatSsid(wifiStateMonitor.getSsid());
        password = PasswordManager.getInstance(attachedActivity).getWifiPassword(getContext(), ssid);

        // The SSID is shown only when there is a current network, a non-zero IP address and an
        // SSID other than "0x"; otherwise a hint text takes its place.
        if (null != wifiStateMonitor.getCurrentNetwork() && wifiStateMonitor.getConnectionInfo().getIpAddress() != 0 && !ssid.equals("0x")) {
            ssidTextView.setText(ssid);
        } else {
            // ssid failed to get user prompt manual connection
            ssidTextView.setText(FunSDK.TS("TR_wifi_tips"));
        }
        passwordEditText.setText(password);
        // The scan runs on the serial pool so that the calling code and the dialogs below do not
        // wait for it.
        ThreadPoolManager.getInstance().executeSerial(new Runnable() {
            @Override
            public void run() {
                wifiStateMonitor.startScan(2, 2000);
            }
        });
        //未连接WiFi，提示
        if (!wifiStateMonitor.isWifiEnabled()) {
            MessageDialogs.showCustomButtonsDialog(attachedActivity,
                    FunSDK.TS("TR_Check_Phone_WiFi"), FunSDK.TS("cancel"), FunSDK.TS("System_wifi_setting"), null,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                        }
                    });
        } else if (!DensityUtil.isLocationEnabled(attachedActivity)) {//定位是否打开
            MessageDialogs.showCustomButtonsDialog(attachedActivity,
                    FunSDK.TS("System_SDK_INT_Tip"), FunSDK.TS("TR_Is_continue_clear"), FunSDK.TS("confirm"), null,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //跳转到系统设置页面
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                        }
                    });
        }
    }


    /**
     * The extras carry the current connection, the matched scan result, the DHCP data and the
     * password as read at submit time. Request code 200 is the one that onActivityResult checks
     * for.
     */
    public final void startConfigActivity(Class<? extends Activity> cls) {
        Intent intent = new Intent(hostActivity, cls);
        intent.putExtra("wifiInfo", wifiInfo);
        intent.putExtra("wifiResult", targetScanResult);
        intent.putExtra("wifiDhcp", dhcpInfo);
        intent.putExtra("password", password);
        intent.putExtra("versionStyle", 2);

        PasswordManager.getInstance(hostActivity).getWifiPassword(hostActivity, ssid);
        startActivityForResult(intent, 200);
    }


    @Override
    public void onSettingsReturned(boolean granted, String permission) {

    }

    @Override
    public void onPermissionDenied(String permission) {

    }

    @Override
    public void onPermissionGranted(String permission) {
        // On Android 13 and later, location alone does not register the receiver; it chains a
        // nearby-Wi-Fi request, whose grant arrives here through the else branch and registers it.
        if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                requestPermissionIfNeeded(FunSDK.TS("TR_No_Permission_ACCESS_NEARBY_WIFI_DEVICES"),
                        "android.permission.NEARBY_WIFI_DEVICES");
            } else {
                DensityUtil.registerReceiver(hostActivity, wifiStateReceiver, wifiStateFilter);
                // Marks the receiver as registered so that setUserVisibleHint asks for no more
                // permissions and onDestroy unregisters it.
                receiverUnregistered = false;
            }
        } else {
            DensityUtil.registerReceiver(hostActivity, wifiStateReceiver, wifiStateFilter);
            receiverUnregistered = false;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // 页面可见且接收器未注册时才触发
        if (isVisibleToUser && isResumed() && receiverUnregistered && hostActivity != null && wifiStateReceiver != null && !hostActivity.isFinishing()) {
            // 调用 BasePermissionFragment 的权限请求
            requestPermissionIfNeeded(FunSDK.TS("TR_No_Permission_ACCESS_FINE_LOCATION"), Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }
}
