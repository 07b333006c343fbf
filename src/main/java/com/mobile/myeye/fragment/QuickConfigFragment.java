/*
 * Collects the phone's current Wi‑Fi network and password and then opens the quick-config result
 * screen with them. A broadcast receiver for Wi‑Fi state changes calls loadWifiInfo, which fills
 * the SSID and password fields, decides whether the network is encrypted and sets wifiLinked. Both
 * buttons do nothing until wifiLinked is true. Submitting starts a background scan for the SSID,
 * and a found result leads through an optional 5 GHz warning to goToResultPage and
 * startResultActivity. That receiver is registered only after the location permission flow
 * finishes, whether or not the permission was granted.
 */
package com.mobile.myeye.fragment;

import app.device.PasswordManager;
import app.device.WifiStateMonitor;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.base.BaseActivity;
import app.dialog.MessageDialogs;
import app.util.AppUtils;
import app.util.PreferenceStore;

import com.lib.FunSDK;
import com.mobile.myeye.activity.QuickConfigResultActivity;
import com.taba.cctvpro.R;

import threadpool.ThreadPoolManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.Collections;
import java.util.List;

import util.DensityUtil;

import ui.dialog.LoadingDialog;

/**
 * Handles clicks for both the submit button and the show-password icon, telling them apart by view
 * id in onClick.
 */
public class QuickConfigFragment extends BasePermissionFragment implements View.OnClickListener{

    /**
     * Passed unchanged to the result activity as the "versionStyle" extra; the constructor sets it
     * to 2.
     */
    private int versionStyle;
    /**
     * Set by loadWifiInfo from scan capabilities or the saved network's key management, and
     * checked by goToResultPage to refuse a blank password.
     */
    private boolean encrypted;
    private EditText passwordView;

    private ImageView showPasswordView;
    /**
     * Tracks whether the password is shown as plain text, so the icon click knows which
     * transformation and drawable to switch to.
     */
    private boolean passwordVisible;
    private TextView ssidView;
    private Button submitButton;
    private SpannableStringBuilder spannableTitle;
    private WifiInfo wifiInfo;
    private WifiManager wifiManager;
    private DhcpInfo dhcpInfo;
    private String ssid;
    private String password;
    /**
     * Gate for onClick; loadWifiInfo sets it true only after all its checks pass, and
     * showWifiError sets it false.
     */
    private boolean wifiLinked;
    private WifiStateReceiver wifiStateReceiver;
    private IntentFilter wifiStateFilter;
    private WifiStateMonitor wifiHelper;
    private Disposable disposable;
    /**
     * Written by the scan callback and sent to the result activity. It stays null when the scan
     * found nothing, but in that case the retry dialog opens instead of the result page.
     */
    private ScanResult selectedScanResult;
    private boolean userVisible;

    public QuickConfigFragment() {
        this.versionStyle = 2;
        this.userVisible = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_quick_config, container, false);
        BaseActivity.translateViews(findLayoutRoot(root));

        ssidView = (TextView) root.findViewById(R.id.tv_quick_config_wifi_ssid);
        passwordView = (EditText) root.findViewById(R.id.et_quick_config_step_one_pwd);
        showPasswordView = (ImageView) root.findViewById(R.id.iv_quick_config_step_one_show_pwd);
        submitButton = (Button) root.findViewById(R.id.btn_quick_config_submit);
        submitButton.setText(FunSDK.TS("OK"));

        submitButton.setOnClickListener(this);
        showPasswordView.setOnClickListener(this);
        // The field starts out visible, so the plain-text transformation and the checked icon are
        // applied to match it.
        this.passwordVisible = true;
        passwordView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        passwordView.setText("");

        showPasswordView.setImageDrawable(hostActivity.getResources().getDrawable(
                R.drawable.pwd_checked));
        // The shared Wi‑Fi helper is used later by scanForWifi and updateWifiState, so it has to
        // exist before either button can be used.
        wifiHelper= WifiStateMonitor.getInstance(attachedActivity);
        return root;
    }

    @Override
    public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns null because onCreateView builds this fragment's view directly.
        return null;
    }

    @Override
    public void initState() {
        passwordVisible = false;
        // setUserVisibleHint checks that this receiver is non-null before it requests permission,
        // so permission is asked for only after initState has run.
        wifiStateReceiver = new WifiStateReceiver();
        wifiStateFilter = new IntentFilter();
        wifiStateFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        CharSequence titleText = FunSDK.TS("Button_Convenient");
        spannableTitle = new SpannableStringBuilder(titleText);
        // Colors the last four characters of the translated title red; for a 10-character title
        // the span covers indices 6 to 10.
        spannableTitle.setSpan(new ForegroundColorSpan(Color.RED),
                titleText.length() - 4, titleText.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // 释放无线wifi广播接收器
        if(hostActivity!=null&&wifiStateReceiver!=null) {
            // Unregisters only if one of the permission callbacks registered the receiver.
            if (receiverRegistered) {
                // Unregistering a receiver that was never registered throws, so the flag set by
                // the permission callbacks guards this call.
                hostActivity.unregisterReceiver(wifiStateReceiver);
                receiverRegistered = false;
            }
        }
    }

    private void scanForWifi(){
        // The scan runs on an io thread, and its callback may fire from whatever thread the helper
        // uses; results are moved to the main thread before any dialog or UI work.
        disposable = Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(final ObservableEmitter<Object> emitter) throws Exception {
                wifiHelper.scan(ssid, new WifiStateMonitor.ScanCallback() {
                    @Override
                    public void onScanResult(ScanResult scanResult) {
                        // Stored before emitting so that startResultActivity can later send the
                        // same result. A null result becomes the integer 0, because RxJava does
                        // not allow null items.
                        selectedScanResult = scanResult;
                        if (selectedScanResult == null) {
                            emitter.onNext(0);
                        } else {
                            emitter.onNext(selectedScanResult);
                        }
                    }

                });
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) throws Exception {
                // doOnSubscribe sits after subscribeOn, so this runs on the subscribing thread,
                // here the main thread that handled the click, before the scan begins.
                LoadingDialog.show(FunSDK.TS("Waiting2"));
            }
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                LoadingDialog.dismiss();
                // Disposing after the first item means later scan callbacks are dropped, so each
                // submit handles exactly one result.
                if (disposable != null) {
                    disposable.dispose();
                    disposable = null;
                }
                // The integer 0 means no matching network was found. Choosing to retry refreshes
                // the SSID and password from the helper and then starts a new scan with a new
                // subscription.
                if (o instanceof Integer && Integer.valueOf(0).equals(o)) {
                    MessageDialogs.showConfirmCancelDialog(attachedActivity, FunSDK.TS("TR_Get_WiFi_Result_F_Try_Again"), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            updateWifiState();
                            scanForWifi();
                        }
                    }, null);
                } else {
                    ScanResult result = (ScanResult) o;
                    String scanSsid = result.SSID;
                    int scanFrequency = result.frequency;
                    // Frequency is in MHz, and the open range 4900–5900 covers the 5 GHz band. For
                    // example, 5180 shows the warning and continues only on confirm, while 2437
                    // goes straight to the result page.
                    if (((scanFrequency > 4900) && (scanFrequency < 5900))) {
                        MessageDialogs.showCustomButtonsDialog(attachedActivity,
                                FunSDK.TS("TR_5GHz_WiFi_Continue"),
                                FunSDK.TS("Cancel"),
                                FunSDK.TS("TR_Is_continue_clear"),
                                null, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        goToResultPage();
                                    }
                                });

                    } else {
                        goToResultPage();
                    }
                }
            }
        });
    }

    private void goToResultPage() {
        // The password is read from the field at submit time, so edits made after loadWifiInfo
        // filled it are used.
        password = passwordView.getText().toString();
        if(encrypted) {
            if (AppUtils.isBlank(password)
                    || AppUtils.isBlank(password)) {
                Toast.makeText(
                        hostActivity,
                        FunSDK.TS("Wifi_Pwd_Is_Empty"), Toast.LENGTH_SHORT)
                        .show();
                return;
            }
        }
        Class<? extends Activity> onClick;
        onClick = QuickConfigResultActivity.class;
        startResultActivity(onClick);
    }

    private void startResultActivity(Class<? extends Activity> activityClass) {
        Intent intent = new Intent(hostActivity, activityClass);
        // The result activity reads these extra keys. The scan result is the one found by the
        // scan started on submit.
        intent.putExtra("wifiInfo", wifiInfo);
        intent.putExtra("wifiResult", selectedScanResult);
        intent.putExtra("wifiDhcp", dhcpInfo);
        intent.putExtra("password", password);
        intent.putExtra("versionStyle", versionStyle);
        // Saved under "wifi_pwd_" plus the SSID; loadWifiInfo reads the same key to prefill the
        // field next time this network is seen.
        PreferenceStore.getInstance(hostActivity).putString("wifi_pwd_" + ssid, password);
        hostActivity.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // Both the submit button and the show-password icon are blocked until loadWifiInfo has
        // confirmed a linked Wi‑Fi network.
        if(!wifiLinked){
            Toast.makeText(hostActivity,FunSDK.TS("Please_Link_Wifi"),Toast.LENGTH_SHORT).show();
            return;
        }
        switch (view.getId()) {
            case R.id.btn_quick_config_submit: {
                scanForWifi();
                break;
            }

            case R.id.iv_quick_config_step_one_show_pwd: {
                // Changing the transformation method resets the cursor, so the position is saved
                // here and restored after the switch.
                int selectionStart = passwordView.getSelectionStart();
                if (passwordVisible) {
                    passwordVisible = false;
                    passwordView.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());

                    showPasswordView.setImageDrawable(hostActivity
                            .getResources().getDrawable(R.drawable.pwd_unchecked));
                } else {
                    passwordVisible = true;
                    passwordView
                            .setTransformationMethod(HideReturnsTransformationMethod
                                    .getInstance());

                    showPasswordView.setImageDrawable(hostActivity
                            .getResources().getDrawable(R.drawable.pwd_checked));
                }
                passwordView.setSelection(selectionStart);
                break;
            }
        }
    }
    // 加载Wifi的相关信息
    public void loadWifiInfo() {
        // Reset first so that a network whose encryption cannot be determined is treated as open.
        encrypted = false;

        wifiManager = (WifiManager) hostActivity.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        // Every failure path goes through showWifiError, which clears wifiLinked and the password
        // field before returning.
        if (wifiManager == null
                || !wifiManager.isWifiEnabled()) {
            showWifiError(FunSDK.TS("Please_Link_Wifi"));
            return;
        }

        wifiInfo = wifiManager.getConnectionInfo();
        dhcpInfo = wifiManager.getDhcpInfo();
        ssid = AppUtils.stripQuotes(wifiInfo.getSSID());
        if ((this.wifiInfo == null)
                || (this.wifiInfo.getBSSID() == null )) {
            showWifiError(FunSDK.TS("Please_Link_Wifi"));
            return;
        }else if (this.wifiInfo.getBSSID().equals("00:00:00:00:00:00") ||ssid.equals("0x")){
            showWifiError(FunSDK.TS("Please_Link_Wifi"));
            return;
        }
        List<ScanResult> scanResults = wifiManager.getScanResults();
        // The first scan result with a matching SSID wins. If none matches, the value is null.
        ScanResult matchedScanResult = null;
        for (ScanResult scanResult : scanResults) {
            if (scanResult.SSID.equals(ssid)) {
                matchedScanResult = scanResult;
                break;
            }
        }
        // On Android 10 and above, capability text containing WEP, PSK, EAP or SAE marks the
        // network as encrypted; if no scan result matched, it stays unencrypted. Below Android 10,
        // an empty or missing configured-network list is reported as a connection failure.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Saved networks are not listed to normal apps here, so the matching scan result's
            // capabilities decide whether a password is needed.
            String capabilities = matchedScanResult == null ? null : matchedScanResult.capabilities;
            encrypted = capabilities != null && (capabilities.contains("WEP") || capabilities.contains("PSK")
                    || capabilities.contains("EAP") || capabilities.contains("SAE"));
        } else if ((wifiManager == null)
                || (wifiManager.getConfiguredNetworks() == null)
                || (wifiManager.getConfiguredNetworks().size() <= 0)) {
            showWifiError(FunSDK.TS("Wifi_Connect_Failed"));
            return;
        }
        // This runs on every Android version. On Android 10+ the list may be null or empty, in
        // which case it is replaced with an empty list and the capability result stands; a
        // matching entry here overrides it.
        List<WifiConfiguration> configuration = wifiManager.getConfiguredNetworks();
        if (configuration == null) {
            configuration = Collections.emptyList();
        }
        for (WifiConfiguration wifiConfiguration : configuration) {
            if (wifiConfiguration.SSID==null||AppUtils.stripQuotes(wifiConfiguration.SSID)==null) {
                continue;
            }else if(AppUtils.stripQuotes(wifiConfiguration.SSID).equals(ssid)){
                // allowedKeyManagement is a BitSet of key management types, so any set type
                // other than NONE marks the network encrypted. An encrypted
                // network then needs a non-blank password before the result page opens.
                encrypted = !wifiConfiguration.allowedKeyManagement.isEmpty()
                        && !wifiConfiguration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE);
                break;
            }
        }
        ssidView.setText(ssid);
        // Prefills the password last saved by startResultActivity for this SSID, or an empty
        // string if none was saved.
        password = PreferenceStore.getInstance(hostActivity).getString("wifi_pwd_" + ssid, "");
        passwordView.setText(password);
        wifiLinked=true;
    }

    private void showWifiError(String message) {
        // Clearing wifiLinked disables both buttons, and the error message is shown in place of
        // the SSID.
        wifiLinked=false;
        ssidView.setText(message);
        passwordView.setText("");
        Toast.makeText(hostActivity, message, Toast.LENGTH_SHORT)
                .show();
    }

    private void updateWifiState(){
        // Takes the SSID and password from the Wi‑Fi helper and PasswordManager, not from
        // WifiManager and PreferenceStore as loadWifiInfo does. wifiLinked and encrypted are left
        // as they were.
        ssid = DensityUtil.getWifiSsid(wifiHelper.getCurrentWifiInfo());
        password = PasswordManager.getInstance(attachedActivity).getWifiPassword(getContext(),ssid);

        // 选着绑定wifi时，如果没有连接有效的wifi或者没有wifi信息
        if (wifiHelper.getConnectedNetwork() == null
                || wifiHelper.getDhcpInfo().getIpAddress() == 0
                || ssid.equals("0x")) {
            // No connected network, a DHCP IP address of 0, or an SSID of "0x" shows a tip instead
            // of the SSID; the stored ssid is still used by the next scan.
            ssidView.setText(FunSDK.TS("TR_wifi_tips"));
        } else {
            ssidView.setText(ssid);

        }
        passwordView.setText(password);

        // Polling is handed to the serial thread pool, so it runs off the main thread and after
        // earlier tasks queued there.
        ThreadPoolManager.getInstance().executeSerial(new Runnable() {
            @Override
            public void run() {
                wifiHelper.startPolling(2,2000);
            }
        });

        // Only one prompt appears: disabled Wi‑Fi is checked before location services, and the
        // location dialog appears only when Wi‑Fi is on.
        if (!wifiHelper.isWifiEnabled()) {
            MessageDialogs.showCustomButtonsDialog(attachedActivity,
                    FunSDK.TS("TR_Check_Phone_WiFi"),
                    FunSDK.TS("cancel"),
                    FunSDK.TS("System_wifi_setting"),
                    null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(
                                    Settings.ACTION_WIFI_SETTINGS));
                        }
                    });
        } else if (!DensityUtil.isLocationEnabled(attachedActivity)){
            MessageDialogs.showCustomButtonsDialog(attachedActivity,
                    FunSDK.TS("System_SDK_INT_Tip"),
                    FunSDK.TS("TR_Is_continue_clear"),
                    FunSDK.TS("confirm"),
                    null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(
                                    Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                        }
                    });
        }
    }

    /**
     * Stays true until some permission callback registers the receiver. A WIFI_STATE_ENABLED
     * broadcast sets it back to true, so the next visible, resumed state asks again.
     */
    private boolean needsPermissionRequest = true;
    /**
     * Set true every time the receiver is registered, and read by onDestroy to decide whether to
     * unregister it.
     */
    private boolean receiverRegistered;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        System.out.println("QuickConfigFragment--->xyz:" + isVisibleToUser + "-" + isResumed() + "-" + needsPermissionRequest);
        userVisible = isVisibleToUser;

        // 只有在真正需要请求权限时才检查
        if (isVisibleToUser && isResumed() && needsPermissionRequest) {
            // Requires a live host activity and a receiver created by initState, because the
            // permission callbacks register that receiver on hostActivity.
            if (hostActivity != null && wifiStateReceiver!=null && !hostActivity.isFinishing()) {
                requestPermissionIfNeeded(FunSDK.TS("TR_No_Permission_ACCESS_FINE_LOCATION"),
                        Manifest.permission.ACCESS_FINE_LOCATION);
            }
        }
    }

    @Override
    public void onPermissionResult(boolean isGranted, String permission) {

    }

    @Override
    public void onPermissionDenied(String permission) {
        if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
            // On Android 13 and above, a denied fine-location request is followed by a request for
            // NEARBY_WIFI_DEVICES, and the receiver is registered only once that later request is
            // denied. Below 13, the receiver is registered right away.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                requestPermissionIfNeeded(FunSDK.TS("TR_No_Permission_ACCESS_NEARBY_WIFI_DEVICES"), Manifest.permission.NEARBY_WIFI_DEVICES);
            } else {
                DensityUtil.registerReceiver(hostActivity, wifiStateReceiver, wifiStateFilter);
                needsPermissionRequest = false;
                receiverRegistered = true;
            }
        } else {
            DensityUtil.registerReceiver(hostActivity, wifiStateReceiver, wifiStateFilter);
            needsPermissionRequest = false;
            receiverRegistered = true;
        }
    }

    @Override
    public void onPermissionGranted(String permission) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // For request code 1, the receiver is registered whether or not fine location was granted;
        // the permission check only picks between two identical branches.
        if (requestCode == 1) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(hostActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                DensityUtil.registerReceiver(hostActivity, wifiStateReceiver, wifiStateFilter);
                needsPermissionRequest = false;
                receiverRegistered = true;
            } else {
                DensityUtil.registerReceiver(hostActivity, wifiStateReceiver, wifiStateFilter);
                needsPermissionRequest = false;
                receiverRegistered = true;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private class WifiStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                // A missing extra defaults to 0, which is WIFI_STATE_DISABLING. That state and
                // WIFI_STATE_UNKNOWN match no case and are ignored.
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                switch (wifiState) {
                    case WifiManager.WIFI_STATE_DISABLED: {
                        loadWifiInfo();
                        break;
                    }
                    case WifiManager.WIFI_STATE_ENABLING: {
                        loadWifiInfo();
                        break;
                    }
                    case WifiManager.WIFI_STATE_ENABLED: {
                        // Re-arms the permission request for the next time setUserVisibleHint runs
                        // while the fragment is visible and resumed, then reloads the network
                        // details.
                        needsPermissionRequest = true;
                        loadWifiInfo();
                        break;
                    }
                }
            }
        }
    }
}
