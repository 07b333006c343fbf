/*
 * Offers two ways to start a device password reset: scanning a QR code, whose text is sent to a
 * web service that reports where a verification code went, or picking a device found by a LAN
 * search and asking it for its reset abilities. Scanning runs in ScanQRCodeActivity under request
 * code 1 and returns the text as the "core_result" extra. queryDeviceInfo turns that text into an
 * HTTP GET and forwards the JSON reply to messageHandler on the main thread. The device search and
 * the per-device GetSafetyAbility query are both answered in OnFunSDKResult, and deviceList,
 * shared with the adapter, ties a clicked row to its reply by index. A device whose stored ability
 * value allows it opens RetrievePasswordActivity with its serial.
 */
package com.mobile.myeye.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.bean.GetSafetyAbility;
import com.lib.bean.HandleConfigData;
import com.lib.sdk.struct.SDK_CONFIG_NET_COMMON_V2;
import com.mobile.myeye.view.MyListView;
import com.taba.cctvpro.R;

import app.adapters.SearchDeviceAdapter;
import app.base.PermissionActivity;
import app.util.AppUtils;
import app.util.PreferenceStore;

import config.ByteConverter;

import ui.ErrorReporter;
import ui.dialog.LoadingDialog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RetrievePasswordByScanActivity extends PermissionActivity {

    public RelativeLayout retrievePwdLayout;
    public MyListView deviceListView;
    public SearchDeviceAdapter deviceAdapter;
    /**
     * Owned here and handed to deviceAdapter by reference. searchDevices clears it and
     * OnFunSDKResult fills it, and each change is followed by notifyDataSetChanged so the list
     * view stays in step with it.
     */
    public List<SDK_CONFIG_NET_COMMON_V2> deviceList;

    @Override
    public void onViewClick(int viewId) {
        // Both the reset row and the QR help text lead to the scanner only through the camera
        // permission request; the scanner itself is opened from the permission callbacks below.
        if (viewId == R.id.rl_retrieve_pwd || viewId == R.id.tv_skill_QR_code) {
            requestPermission(FunSDK.TS("TR_No_Permission_CAMERA"), Manifest.permission.CAMERA);
        }else if(viewId == R.id.back){
            this.finish();
        }
    }

    @Override
    public void onPermissionGranted(String permission) {
        if (Manifest.permission.CAMERA.equals(permission)) {
            // Request code 1 is the one onActivityResult checks before it reads the scanned text.
            startActivityForResult(new Intent(this, ScanQRCodeActivity.class), 1);
        }
    }

    @Override
    public void onPermissionDialogClosed(boolean isAllGranted, String noGrantPermission) {
        if (!isAllGranted && Manifest.permission.CAMERA.equals(noGrantPermission)) {
            startActivityForResult(new Intent(this, ScanQRCodeActivity.class), 1);
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setContentView(R.layout.retrieve_pwd_dlg);
        init();
    }

    public final void init() {
        TextView qr_code_tv = findViewById(R.id.tv_way1);
        qr_code_tv.setText(FunSDK.TS("way") + " 1:" + FunSDK.TS("skill_dev_code_reset_pwd"));
        TextView lan_tv = findViewById(R.id.tv_way2);
        lan_tv.setText(FunSDK.TS("way") + " 2:" + FunSDK.TS("local_network_reset_pwd"));
        findViewById(R.id.rl_title).setVisibility(View.VISIBLE);
        retrievePwdLayout = findViewById(R.id.rl_retrieve_pwd);
        retrievePwdLayout.setOnClickListener(this);
        deviceListView = findViewById(R.id.pslv_search_result);
        // Pull to refresh reruns the LAN search. Loading more is turned off, and onLoadMore is
        // left empty to match.
        deviceListView.setPullLoadEnable(false);
        deviceListView.setPullRefreshEnable(true);
        deviceList = new ArrayList<>();
        deviceAdapter = new SearchDeviceAdapter(this, deviceList);
        deviceAdapter.setHideCheckBox(true);
        deviceListView.setAdapter(deviceAdapter);
        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions are one ahead of deviceList, so position 0 is not a device and is
                // ignored; position 3, for example, reads deviceList.get(2).
                if (position <= 0) {
                    return;
                }
                SDK_CONFIG_NET_COMMON_V2 deviceInfo = deviceList.get(position - 1);
                LoadingDialog.show(FunSDK.TS("Waiting2"));
                // Asks the device, addressed by its serial, for GetSafetyAbility without logging
                // in. The reply arrives in OnFunSDKResult, which reads msgContent.seq as an index
                // into deviceList, so the last argument has to stay the list index. The loading
                // dialog shown above is dismissed there.
                FunSDK.DevConfigJsonNotLogin(allocHandle(), ByteConverter.bytesToString(deviceInfo.st_14_sSn),
                        "GetSafetyAbility",
                        "", 1650, -1, 0, 5000, position - 1);
            }
        });
        deviceListView.setXListViewListener(new MyListView.OnXListViewListener() {
            @Override
            public void onRefresh() {
                // searchDevices clears deviceList first, so this notify empties the visible list
                // at once until the search result refills it.
                searchDevices();
                deviceAdapter.notifyDataSetChanged();
            }

            @Override
            public void onLoadMore() {
            }
        });
        // The first search runs as soon as the screen is built, with no pull needed.
        searchDevices();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            String resultString = data.getStringExtra("core_result");
            // The "core_result" key is the one ScanQRCodeActivity sets on success. Blank or
            // missing text shows an invalid-code toast and sends no request.
            if (!AppUtils.isBlank(resultString)) {
                queryDeviceInfo(resultString);
            } else {
                Toast.makeText(this, FunSDK.TS("TR_Invalid_QR_Code"), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The code is URL-encoded as UTF-8 before AppUtils builds the request URL from it, and the GET
     * is sent asynchronously with a 10 second connect timeout and a 20 second read timeout. OkHttp
     * runs the callback off the main thread, so every visible result goes through messageHandler.
     * It is called both with scanned text and with the Text a device returns for GetVerifyQRCode.
     */
    public void queryDeviceInfo(String code) {

        try {
            String url = AppUtils.getSuperPasswordUrl(this, URLEncoder.encode(code, "UTF-8"));

            OkHttpClient httpClient = new OkHttpClient();
            httpClient = httpClient.newBuilder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .build();
            Request httpReq = new Request.Builder().get().url(url).build();
            Call call = httpClient.newCall(httpReq);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A network failure only shows a toast; there is no retry.
                    messageHandler.post(() -> Toast.makeText(RetrievePasswordByScanActivity.this, FunSDK.TS("Get_F"), Toast.LENGTH_LONG).show());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String result = response.body().string();
                    try {
                        JSONObject json = new JSONObject(result);
                        String code;
                        // Keys are checked in a fixed order, notifyPhone, then notifyEmail, then
                        // securityCode, and only the first one present is used; msg.what records
                        // which one it was (0, 1 or 2). A reply with none of them sends no
                        // message, so the user sees no response.
                        if (json.has("notifyPhone")) {
                            code = json.optString("notifyPhone");
                            String sn = json.optString("sn");
                            RetrievePasswordActivity.VerifyTarget verifyTarget = new RetrievePasswordActivity.VerifyTarget(sn, code);
                            Message msg = new Message();
                            msg.what = 0;
                            msg.obj = verifyTarget;
                            messageHandler.sendMessage(msg);
                        } else if (json.has("notifyEmail")) {
                            code = json.optString("notifyEmail");
                            String sn = json.optString("sn");
                            RetrievePasswordActivity.VerifyTarget verifyTarget = new RetrievePasswordActivity.VerifyTarget(sn, code);
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = verifyTarget;
                            messageHandler.sendMessage(msg);
                        } else if (json.has("securityCode")) {
                            code = json.optString("securityCode");
                            String sn = json.optString("sn");
                            RetrievePasswordActivity.VerifyTarget verifyTarget = new RetrievePasswordActivity.VerifyTarget(sn, code);
                            Message msg = new Message();
                            msg.what = 2;
                            msg.obj = verifyTarget;
                            messageHandler.sendMessage(msg);
                        }

                    } catch (JSONException e) {
                        // An unparsable reply is only logged and shows nothing to the user.
                        e.printStackTrace();
                    }
                }
            });


        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    /**
     * Bound to the main looper so the toasts and the dialog run on the UI thread, even though
     * queryDeviceInfo sends its messages from the OkHttp callback. Each message sent there carries
     * a VerifyTarget in obj.
     */
    public Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RetrievePasswordActivity.VerifyTarget verifyTarget = (RetrievePasswordActivity.VerifyTarget) msg.obj;

            // A reply without a serial is treated as an illegal code, whichever key it carried.
            if(AppUtils.isBlank(verifyTarget.getSn())){
                Toast.makeText(RetrievePasswordByScanActivity.this, FunSDK.TS("Illegal_QR_code"), Toast.LENGTH_LONG).show();
                return;
            }

            switch (msg.what) {
                case 0://重置验证码已发送至x，请注意查收。
                    Toast.makeText(RetrievePasswordByScanActivity.this, FunSDK.TS("code_send_to") + ":" + verifyTarget.getTarget() + "  " + FunSDK.TS("pls_check"), Toast.LENGTH_LONG).show();
                    break;
                // Phone (0) and email (1) share the same toast, which names where the code was
                // sent.
                case 1:
                    Toast.makeText(RetrievePasswordByScanActivity.this, FunSDK.TS("code_send_to") + ":" + verifyTarget.getTarget() + "  " + FunSDK.TS("pls_check"), Toast.LENGTH_LONG).show();
                    break;
                // For securityCode the code itself is shown in a cancelable dialog whose OK button
                // only closes it.
                case 2:
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(RetrievePasswordByScanActivity.this);
                    alertDialog.setTitle(FunSDK.TS("code"));
                    alertDialog.setMessage(verifyTarget.getTarget());
                    alertDialog.setPositiveButton(FunSDK.TS("OK"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    alertDialog.setCancelable(true);
                    alertDialog.create().show();
                    break;
            }
        }
    };

    /**
     * Nothing is returned here. The search reply comes back to OnFunSDKResult as case 5126, which
     * fills deviceList and dismisses this non-cancelable loading dialog.
     */
    public final void searchDevices() {
        deviceList.clear();
        //搜索设备
        LoadingDialog.init(this);
        LoadingDialog.setCancelable(false);
        LoadingDialog.show(FunSDK.TS("LOADING"));
        FunSDK.DevSearchDevice(this.allocHandle(), 0, 0);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // A negative arg1 marks an error for any request. The loading dialog is closed first so it
        // never stays up after a failure, and a failed GetSafetyAbility is shown as a device
        // without reset support instead of going to ErrorReporter.
        if (msg.arg1 < 0) {
            LoadingDialog.dismiss();
            if ("GetSafetyAbility".equals(msgContent.str)) {
                Toast.makeText(RetrievePasswordByScanActivity.this, FunSDK.TS("dev_not_support_reset_devPwd"), Toast.LENGTH_SHORT).show();
            } else {
                ErrorReporter.getInstance().report(msg.what, msg.arg1, msgContent.str, false);
            }
            return 0;
        }
        switch (msg.what) {
            case 5126: // device search result
                // arg2 is the entry count. One struct per entry is allocated before ByteConverter
                // fills the array from pData.
                int size = msg.arg2;
                if (size == 0) {
                    Toast.makeText(this, FunSDK.TS("No_device"), Toast.LENGTH_SHORT).show();
                } else {
                    SDK_CONFIG_NET_COMMON_V2[] staLanAbility = new SDK_CONFIG_NET_COMMON_V2[size];
                    for (int i = 0; i < staLanAbility.length; i++) {
                        staLanAbility[i] = new SDK_CONFIG_NET_COMMON_V2();
                    }
                    ByteConverter.bytesToStructs(staLanAbility, msgContent.pData);
                    for (int i = 0; i < staLanAbility.length; i++) {
                        SDK_CONFIG_NET_COMMON_V2 deviceInfo = staLanAbility[i];
                        // contains relies on the struct's equals, so repeated replies add only the
                        // entries it treats as new.
                        if (!(deviceList.contains(deviceInfo))) {
                            deviceList.add(deviceInfo);
                        }
                    }
                    deviceAdapter.notifyDataSetChanged();
                }
                // Ends the pull-to-refresh animation when the search was started by a pull.
                if (deviceListView != null && deviceListView.isRefreshing()) {
                    deviceListView.stopRefresh();
                }
                LoadingDialog.dismiss();
                break;
            case 5150: // device config result
                LoadingDialog.dismiss();
                if ("GetSafetyAbility".equals(msgContent.str)) {
                    HandleConfigData result = new HandleConfigData();
                    // If the JSON cannot be read as a GetSafetyAbility, the reply is dropped with
                    // no message; the loading dialog was already closed above.
                    if (!result.getDataObj(ByteConverter.toJsonString(msgContent.pData), GetSafetyAbility.class)) {
                        return 0;
                    }
                    GetSafetyAbility getSafetyAbility = (GetSafetyAbility) result.getObj();
                    SDK_CONFIG_NET_COMMON_V2 deviceInfo = deviceList.get(msgContent.seq);
                    if (deviceInfo != null) {
                        // Folds the two abilities into one value stored per serial. With
                        // VerifyQRCode 0 or 2 the value is Question itself (0, 1 or 2); with
                        // VerifyQRCode 1 it is Question plus 3 (3, 4 or 5); when neither is above
                        // 0 it is 0. For example, Question 1 with VerifyQRCode 1 stores 4. Any
                        // other combination writes nothing, so the read below sees an earlier
                        // stored value or the default 0.
                        if (getSafetyAbility.getQuestion() > 0 || getSafetyAbility.getVerifyQRCode() > 0) {
                            if (getSafetyAbility.getVerifyQRCode() == 0 || getSafetyAbility.getVerifyQRCode() == 2) {
                                if (getSafetyAbility.getQuestion() == 0) {
                                    PreferenceStore.getInstance(getApplicationContext()).putInt(ByteConverter.bytesToString(deviceInfo.st_14_sSn) + "QuestionORVerifyQRCode", 0);
                                } else if (getSafetyAbility.getQuestion() == 1) {
                                    PreferenceStore.getInstance(getApplicationContext()).putInt(ByteConverter.bytesToString(deviceInfo.st_14_sSn) + "QuestionORVerifyQRCode", 1);
                                } else if (getSafetyAbility.getQuestion() == 2) {
                                    PreferenceStore.getInstance(getApplicationContext()).putInt(ByteConverter.bytesToString(deviceInfo.st_14_sSn) + "QuestionORVerifyQRCode", 2);
                                }
                            } else if (getSafetyAbility.getVerifyQRCode() == 1) {
                                if (getSafetyAbility.getQuestion() == 0) {
                                    PreferenceStore.getInstance(getApplicationContext()).putInt(ByteConverter.bytesToString(deviceInfo.st_14_sSn) + "QuestionORVerifyQRCode", 3);
                                } else if (getSafetyAbility.getQuestion() == 1) {
                                    PreferenceStore.getInstance(getApplicationContext()).putInt(ByteConverter.bytesToString(deviceInfo.st_14_sSn) + "QuestionORVerifyQRCode", 4);
                                } else if (getSafetyAbility.getQuestion() == 2) {
                                    PreferenceStore.getInstance(getApplicationContext()).putInt(ByteConverter.bytesToString(deviceInfo.st_14_sSn) + "QuestionORVerifyQRCode", 5);
                                }
                            }
                        } else {
                            PreferenceStore.getInstance(getApplicationContext()).putInt(ByteConverter.bytesToString(deviceInfo.st_14_sSn) + "QuestionORVerifyQRCode", 0);
                        }
                        // Values 0 and 2 show the not-supported toast; 1 and anything above 2 open
                        // RetrievePasswordActivity with the serial. So Question 2 with
                        // VerifyQRCode 0 stores 2 and is refused, while Question 0 with
                        // VerifyQRCode 1 stores 3 and goes on.
                        if (PreferenceStore.getInstance(this).getInt(ByteConverter.bytesToString(deviceInfo.st_14_sSn) + "QuestionORVerifyQRCode", 0) != 1 && PreferenceStore.getInstance(this).getInt(ByteConverter.bytesToString(deviceInfo.st_14_sSn) + "QuestionORVerifyQRCode", 0) <= 2) {
                            Toast.makeText(this, FunSDK.TS("dev_not_support_reset_devPwd"), Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent = new Intent(this, RetrievePasswordActivity.class);
                            intent.putExtra("DevSN", ByteConverter.bytesToString(deviceInfo.st_14_sSn));
                            startActivity(intent);
                        }
                    }
                } else if ("GetVerifyQRCode".equals(msgContent.str)) {
                    // An empty GetVerifyQRCode reply is ignored. Otherwise the Text field under
                    // GetVerifyQRCode.VerifyQRCode goes through the same web lookup as a scanned
                    // code.
                    if (msgContent.pData == null || msgContent.pData.length <= 0) {
                        return 0;
                    }
                    String json = ByteConverter.bytesToString(msgContent.pData);

                    try {
                        JSONObject object = new JSONObject(json);
                        JSONObject tempCode = object.optJSONObject("GetVerifyQRCode");
                        object = tempCode.optJSONObject("VerifyQRCode");
                        String qrCode = object.optString("Text");
                        if (qrCode != null) {
                            queryDeviceInfo(qrCode);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
        return 0;
    }
}
