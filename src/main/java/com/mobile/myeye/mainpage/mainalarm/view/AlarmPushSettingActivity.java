/*
 * Shows the alarm push settings for one device, picked by the "devId" intent extra, and lets the
 * user switch ordinary push and Wx push on or off. initData inflates the layout, finds the views
 * and then resolves the device through DeviceManager; if the id is missing or unknown, the screen
 * closes. Each switch goes through the WxAlarmController built in loadDeviceInfo. The controller
 * reports back through the OnControlStateListener callbacks, which set the checkbox values, the Wx
 * row's visibility and PushService's two device lists. toggleWxPush and the callbacks use
 * pushDeviceInfo and pushPresenter without a null check, so they depend on loadDeviceInfo having
 * finished.
 */
package com.mobile.myeye.mainpage.mainalarm.view;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.myeye.entity.PushDeviceInfo;
import com.mobile.myeye.service.PushService;
import com.mobile.myeye.view.sweetAlert.SweetAlertDialog;
import com.taba.cctvpro.R;

import app.alarm.WxAlarmController;
import app.base.PermissionActivity;
import app.device2.DeviceManager;
import app.playback.listener.OnControlStateListener;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.PreferenceStore;

import config.ByteConverter;

/**
 * Extends PermissionActivity so the notification-permission request and onPermissionGranted can
 * rerun a blocked toggle; the listener interface receives the controller's results.
 */
public class AlarmPushSettingActivity extends PermissionActivity implements OnControlStateListener {
    /**
     * Created only after the device lookup succeeds, so it stays null when the screen closes
     * early.
     */
    public WxAlarmController pushPresenter;
    /**
     * The resolved device; its stored push flag and its serial number drive every toggle and
     * callback.
     */
    public PushDeviceInfo pushDeviceInfo;
    public RelativeLayout wxPushLayout;
    public View wxPushLine;
    /**
     * Overlay shown when Wx push is turned on; onBackPressed closes it before leaving the screen.
     */
    public RelativeLayout wechatTipLayout;

    @Override
    public void initData(Bundle paramBundle) {
        setContentView(R.layout.activity_alarm_push_setting);
        initView();
        loadDeviceInfo();
    }

    public final void loadDeviceInfo() {
        // A missing extra is treated the same as an unknown device: a short toast, then finish.
        String str = getIntent().getStringExtra("devId");
        if (str == null) {
            Toast.makeText(this, FunSDK.TS("EE_CLOUD_PARAM_INVALID"), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        pushDeviceInfo = DeviceManager.getInstance().findPushDevice(str);
        if (pushDeviceInfo == null) {
            // A failed first lookup triggers one rebuild of the push-device list and one retry
            // before giving up.
            DeviceManager.getInstance().rebuildPushDevices();
            pushDeviceInfo = DeviceManager.getInstance().findPushDevice(str);
            if (pushDeviceInfo == null) {
                Toast.makeText(this, FunSDK.TS("EE_CLOUD_PARAM_INVALID"), Toast.LENGTH_SHORT).show();
                finish();
                return;
            } else {
                // The checkbox mirrors the push flag stored for this device, defaulting to off
                // when none is stored.
                setBoolValue(R.id.iv_alarm_push, pushDeviceInfo.getPush(this, false));
            }
        } else {
            setBoolValue(R.id.iv_alarm_push, pushDeviceInfo.getPush(this, false));
        }

        pushPresenter = new WxAlarmController(this);
        // The Wx row is shown only when the app supports it and the configured push mode is 4; the
        // state query's answer arrives later in onWxAlarmState.
        if (AppConfig.isWxPushSupported(this)) {
            if (DeviceManager.getInstance().getConfigs().getPushMode() == 4) {
                setSettingVisible(true);
                pushPresenter.checkWxAlarmState(pushDeviceInfo.getSn());
            } else {
                setSettingVisible(false);
            }
        } else {
            setSettingVisible(false);
        }
    }

    @Override
    public int OnFunSDKResult(Message paramMessage, MsgContent paramMsgContent) {
        // No SDK messages are handled on this screen.
        return 0;
    }

    @Override
    public void onViewClick(int viewId) {
        if (viewId == R.id.iv_push_setting_back) {
            finish();
        } else if (viewId == R.id.iv_wx_push) {
            // The tip appears only if the user never chose "no longer hint" and the Wx checkbox
            // now reads 1; toggleWxPush reads the same value to decide whether to open or close.
            if (!PreferenceStore.getInstance(this).getBoolean("no_need_show_wechat_tip", false) &&
                    getIntValue(R.id.iv_wx_push) == 1) {
                wechatTipLayout.setVisibility(View.VISIBLE);
                // Puts a fixed text on the clipboard and shows a long toast about it.
                ClipboardManager clipboardManager = ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE));
                clipboardManager.setText("示例家居助手");
                Toast.makeText(this, FunSDK.TS("WeChat_Alarm_Follow_public_Tip"), Toast.LENGTH_LONG).show();
            }
            toggleWxPush();
        } else if (viewId == R.id.iv_alarm_push) {
            togglePush();
        } else if (viewId == R.id.iv_wechat_tip ||
                viewId == R.id.iv_no_longer_hint ||
                viewId == R.id.iv_i_known) {
            // All three ids close the overlay, but only "no longer hint" saves the flag that
            // suppresses it next time.
            if (viewId == R.id.iv_no_longer_hint) {
                PreferenceStore.getInstance(this).putBoolean("no_need_show_wechat_tip", true);
            }
            wechatTipLayout.setVisibility(View.GONE);
        }
    }

    public final void togglePush() {
        if (pushDeviceInfo == null) {
            return;
        }
        // On Android 13 and later, turning push on without POST_NOTIFICATIONS asks for the
        // permission, resets the checkbox to off and keeps the stored flag unchanged.
        // onPermissionGranted then calls this method again. Turning push off is never blocked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                !pushDeviceInfo.getPush(this, false) &&
                androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
            requestPermission(FunSDK.TS("TR_No_Permission_NOTIFICATIONS"), "android.permission.POST_NOTIFICATIONS");
            setBoolValue(R.id.iv_alarm_push, false);
            return;
        }
        String sn = pushDeviceInfo.getSn();
        // The key check picks the path: a valid serial is linked or unlinked with its login,
        // otherwise an alarm attribute byte is sent. Either way the stored flag flips before the
        // call; for example, a flag of true becomes false, then unlinkDevice or setAlarmAttr with
        // {0} runs.
        if (AppUtils.isValidKey(sn)) {
            // Link or unlink the device for push
            if (pushDeviceInfo.getPush(this, false)) {
                pushDeviceInfo.setPush(this, false);
                pushPresenter.unlinkDevice(pushDeviceInfo.getSn());
            } else {
                pushDeviceInfo.setPush(this, true);
                // The device's login name and password bytes are turned into strings for the link
                // request.
                pushPresenter.linkDevice(pushDeviceInfo.getSn(), ByteConverter.bytesToString(pushDeviceInfo.getInfo().st_4_loginName), ByteConverter.bytesToString(pushDeviceInfo.getInfo().st_5_loginPsw));
            }
        } else {
            // Set the alarm attribute directly
            if (pushDeviceInfo.getPush(this, false)) {
                pushDeviceInfo.setPush(this, false);
                pushPresenter.setAlarmAttr(pushDeviceInfo.getSn(), new byte[]{0});
            } else {
                pushDeviceInfo.setPush(this, true);
                pushPresenter.setAlarmAttr(pushDeviceInfo.getSn(), new byte[]{1});
            }
        }
    }

    public final void toggleWxPush() {
        // A value of 0 closes Wx alarm listening and any other value opens it; the results come
        // back in onWxAlarmClosed and onWxAlarmOpened.
        if (getIntValue(R.id.iv_wx_push) == 0) {
            pushPresenter.closeWxAlarmListen(pushDeviceInfo.getSn());
        } else {
            pushPresenter.openWxAlarmListen(pushDeviceInfo.getSn());
        }
    }

    /**
     * Static bridge so the dialog's anonymous listener can call requestPermission; it returns that
     * call's result.
     */
    public static boolean forwardPermissionHint(AlarmPushSettingActivity activity, String str, String str2) {
        return activity.requestPermission(str, str2);
    }

    /**
     * Confirm either asks for the notification permission (Android 13 or later, not yet granted)
     * or opens this app's system details page. Both buttons dismiss the dialog.
     */
    public final void showNotificationDialog() {
        new SweetAlertDialog(this).
                setTitleText(FunSDK.TS("Warm_prompt")).
                setContentText(FunSDK.TS("TR_Open_Notification_Hint")).
                setCancelText(FunSDK.TS("Cancel")).setConfirmText(FunSDK.TS("set_now")).setConfirmClickListener( new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog paramSweetAlertDialog) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                        androidx.core.content.ContextCompat.checkSelfPermission(AlarmPushSettingActivity.this, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
                    AlarmPushSettingActivity.forwardPermissionHint(AlarmPushSettingActivity.this, FunSDK.TS("TR_No_Permission_NOTIFICATIONS"), "android.permission.POST_NOTIFICATIONS");
                } else {
                    Intent localIntent = new Intent();
                    localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // A "package" URI holding this app's package name makes the settings screen
                    // open on this app.
                    localIntent.setData(Uri.fromParts("package", AlarmPushSettingActivity.this.getApplicationContext().getPackageName(), null));
                    AlarmPushSettingActivity.this.startActivity(localIntent);
                }
                paramSweetAlertDialog.dismiss();
            }
        }).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog paramSweetAlertDialog) {
                paramSweetAlertDialog.dismiss();
            }
        }).show();
    }

    @Override
    public void onWxAlarmClosed(boolean success) {
        if (success) {
            // The shared pending flag limits the notification check to the first successful close
            // while it stays set; the dialog appears only if AppUtils.isServiceEnabled is false.
            if (!DeviceManager.getInstance().isPending()) {
                DeviceManager.getInstance().setPending(true);
                if (!AppUtils.isServiceEnabled(this)) {
                    showNotificationDialog();
                }
            }
            // Moves the device from the unpushable list to the linked list; the else branch moves
            // it back. onWxAlarmOpened moves in the opposite direction for the same boolean.
            PushService.addToList(PushService.mPushDeviceList, PushService.mNotPushDeviceList, pushDeviceInfo);
        } else {
            PushService.addToList(PushService.mNotPushDeviceList, PushService.mPushDeviceList, pushDeviceInfo);
        }
    }

    @Override
    public void onWxAlarmOpened(boolean success) {
        if (success) {
            PushService.addToList(PushService.mNotPushDeviceList, PushService.mPushDeviceList, pushDeviceInfo);
        } else {
            PushService.addToList(PushService.mPushDeviceList, PushService.mNotPushDeviceList, pushDeviceInfo);
        }
    }

    /**
     * Must run before loadDeviceInfo, because setSettingVisible and the checkbox setters use these
     * views.
     */
    public final void initView() {
        wxPushLayout = (RelativeLayout) findViewById(R.id.rl_wx_push);
        wxPushLine = findViewById(R.id.line_wx_push);
        wechatTipLayout = (RelativeLayout) findViewById(R.id.rl_wechat_tip);
        bindCheckBox(R.id.iv_wx_push);
        bindCheckBox(R.id.iv_alarm_push);
    }

    /**
     * The Wx row and its divider line are always shown or hidden together.
     */
    public final void setSettingVisible(boolean visible) {
        if (visible) {
            wxPushLayout.setVisibility(View.VISIBLE);
            wxPushLine.setVisibility(View.VISIBLE);
        } else {
            wxPushLayout.setVisibility(View.GONE);
            wxPushLine.setVisibility(View.GONE);
        }
    }

    @Override
    public void onWxBindResult(boolean bound) {
        // A positive bind result shows the row and asks for the alarm state again, the same way
        // loadDeviceInfo does.
        if (bound) {
            setSettingVisible(true);
            pushPresenter.checkWxAlarmState(pushDeviceInfo.getSn());
        } else {
            setSettingVisible(false);
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press only hides an open tip overlay; the next one leaves the screen.
        if (wechatTipLayout.getVisibility() == View.VISIBLE) {
            wechatTipLayout.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onWxAlarmState(boolean supported, boolean enabled) {
        // An unsupported answer hides the row; a supported one also sets the checkbox to the
        // reported state.
        if (supported) {
            setSettingVisible(true);
            setBoolValue(R.id.iv_wx_push, enabled);
        } else {
            setSettingVisible(false);
        }
    }

    @Override
    public void onLinkResult(boolean success) {
        // A failed link sets the Wx checkbox to checked; a successful one leaves it unchanged.
        if (!success) {
            setBoolValue(R.id.iv_wx_push, true);
        }
    }

    @Override
    public void onPermissionGranted(String permission) {
        // Only the notification permission matters. The checkbox is set on and togglePush runs
        // again, now passing its permission check, so push is stored as on and the link or
        // attribute call is sent.
        if ("android.permission.POST_NOTIFICATIONS".equals(permission)) {
            setBoolValue(R.id.iv_alarm_push, true);
            togglePush();
        }
    }

    @Override
    public void onUnlinkResult(boolean success) {
        // A failed unlink sets the Wx checkbox to unchecked.
        if (!success) {
            setBoolValue(R.id.iv_wx_push, false);
        }
    }

    @Override
    public void onPermissionDialogClosed(boolean permissionGranted, String permission) {
        // No action needed
    }


}
