/*
 * Menu of settings screens for the current device and channel held by DeviceManager. Each row
 * opens its own screen, and every row except back drops the click when AppUtils.isFastClick
 * returns true. Setup creates a MenuPresenterImpl, binds the rows, shows the current channel and a
 * loading dialog, then asks the presenter to refresh. The presenter reports back through
 * setFaceItemVisible and showLoginDialog. onResult, the callback handed to the login dialog,
 * triggers another refresh.
 */
package com.mobile.myeye.device.menu.view;

import app.device.ResultCallback;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.myeye.device.account.view.DevModifyPwdActivity;
import com.mobile.myeye.device.account.view.DevSetPwdActivity;
import com.mobile.myeye.device.advancedsetting.view.AdvancedSettingActivity;
import com.mobile.myeye.device.alarm.menu.view.AlarmMenuActivity;
import com.mobile.myeye.device.devabout.view.DeviceAboutActivity;
import com.mobile.myeye.device.devremoteplay.view.DevRemotePlayActivity;
import com.mobile.myeye.device.recorddownload.view.RecordDownloadActivity;
import com.mobile.myeye.device.videomanagement.view.VideoManagementActivity;
import com.mobile.myeye.setting.faceentry.FaceEntryListActivity;
import com.taba.cctvpro.R;
import com.ui.controls.ListSelectItem;

import app.dialog.MessageDialogs;
import app.base.BaseActivity;
import app.device2.DeviceManager;
import ui.dialog.LoadingDialog;
import app.util.AppUtils;
import callback2.ChannelCallback;
import callback2.RefreshListener;
import menu.MenuPresenterImpl;

/**
 * 普通设置
 */
public class DevMenuSettingActivity extends BaseActivity implements ChannelCallback, ResultCallback {
    public RefreshListener presenter;
    public ImageView backButton;
    public TextView channelText;
    public ListSelectItem videoItem;
    public ListSelectItem levelItem;
    public ListSelectItem userItem;
    public ListSelectItem alertItem;
    public ListSelectItem aboutItem;
    public ListSelectItem faceItem;
    public ListSelectItem downloadItem;
    public ListSelectItem remoteItem;
    @Override
    public void onViewClick(int viewID) {
        Intent intent;
        if (viewID == R.id.back_btn) {
            finish();
        } else if (viewID == R.id.lsi_dev_menu_setting_video) {
            // When isFastClick returns true the click is ignored and no screen opens.
            if (AppUtils.isFastClick()) {
                return;
            }
            intent = new Intent(this, VideoManagementActivity.class);
            startActivity(intent);
        } else if (viewID == R.id.lsi_dev_menu_setting_level) {
            if (AppUtils.isFastClick()) {
                return;
            }
            intent = new Intent(this, AdvancedSettingActivity.class);
            startActivity(intent);
        } else if (viewID == R.id.lsi_dev_menu_setting_user) {
            if (AppUtils.isFastClick()) {
                return;
            }
            // The user row chooses its screen from the current device's info: DevModifyPwdActivity
            // when isRandom is false, DevSetPwdActivity when it is true. If the device is not
            // found, nothing opens.
            SDBDeviceInfo deviceInfo = DeviceManager.getInstance().selectDevice(DeviceManager.instance.currentDevId);
            if (deviceInfo != null) {
                if (!deviceInfo.isRandom) {
                    intent = new Intent(this, DevModifyPwdActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(this, DevSetPwdActivity.class);
                    startActivity(intent);
                }
            }
        } else if (viewID == R.id.lsi_dev_menu_setting_alert) {
            if (AppUtils.isFastClick()) {
                return;
            }
            intent = new Intent(this, AlarmMenuActivity.class);
            startActivity(intent);
        } else if (viewID == R.id.lsi_dev_menu_setting_about) {
            if (AppUtils.isFastClick()) {
                return;
            }
            intent = new Intent(this, DeviceAboutActivity.class);
            startActivity(intent);
        }else if (viewID == R.id.lsi_dev_menu_setting_face){
            if (AppUtils.isFastClick()){
                return;
            }
            // Unlike the other rows, the face list receives the current device id as "devSn" and
            // the current channel as "channel" extras.
            Intent intent1 = new Intent(this, FaceEntryListActivity.class);
            intent1.putExtra("devSn", DeviceManager.getInstance().currentDevId);
            intent1.putExtra("channel", DeviceManager.getInstance().currentChannel);
            startActivity(intent1);
        }else if (viewID == R.id.lsi_dev_menu_setting_download) {
            if (AppUtils.isFastClick()) {
                return;
            }
            intent = new Intent(this, RecordDownloadActivity.class);
            startActivity(intent);
        }else if (viewID == R.id.lsi_dev_menu_setting_remote) {
            if (AppUtils.isFastClick()) {
                return;
            }
            intent = new Intent(this, DevRemotePlayActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onResult(int success, String filter) {
        // Both arguments are ignored: any result refreshes the menu.
        presenter.onRefresh();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setContentView(R.layout.dev_setting);
        presenter = new MenuPresenterImpl(this);
        backButton = (ImageView) findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);

        videoItem = (ListSelectItem) findViewById(R.id.lsi_dev_menu_setting_video);
        videoItem.setOnClickListener(this);
        levelItem = (ListSelectItem) findViewById(R.id.lsi_dev_menu_setting_level);
        levelItem.setOnClickListener(this);
        userItem = (ListSelectItem) findViewById(R.id.lsi_dev_menu_setting_user);
        userItem.setOnClickListener(this);
        alertItem = (ListSelectItem) findViewById(R.id.lsi_dev_menu_setting_alert);
        alertItem.setOnClickListener(this);
        aboutItem = (ListSelectItem) findViewById(R.id.lsi_dev_menu_setting_about);
        aboutItem.setOnClickListener(this);
        faceItem = ((ListSelectItem) findViewById(R.id.lsi_dev_menu_setting_face));
        faceItem.setOnClickListener(this);
        downloadItem = (ListSelectItem) findViewById(R.id.lsi_dev_menu_setting_download);
        downloadItem.setOnClickListener(this);
        remoteItem = (ListSelectItem) findViewById(R.id.lsi_dev_menu_setting_remote);
        remoteItem.setOnClickListener(this);

        channelText = (TextView) findViewById(R.id.tv_current_channel);
        // The channel is shown one-based, so currentChannel 0 displays as 1.
        channelText.setText(FunSDK.TS("current_channel_num") + ":"
                        + (DeviceManager.getInstance().currentChannel + 1));

        // The loading dialog is shown before the first refresh starts.
        LoadingDialog.show(this);
        presenter.onRefresh();
    }

    @Override
    public void showLoginDialog(int callbackId, int focusType) {
        SDBDeviceInfo deviceInfo = DeviceManager.getInstance().selectDevice(DeviceManager.getInstance().currentDevId);
        // If the current device is not found, no login dialog is shown.
        if (deviceInfo == null) {
            return;
        }

        // Passing this as the callback routes the dialog's result to onResult, which refreshes the
        // menu.
        MessageDialogs.showLoginPasswordDialog(this, deviceInfo, callbackId, this, DeviceManager.getInstance().loaded, focusType);
    }

    @Override
    public void setFaceItemVisible(boolean result) {
        // true shows the face row; false uses GONE, so the row takes no space.
        if (result){
            faceItem.setVisibility(View.VISIBLE);
        }else {
            faceItem.setVisibility(View.GONE);
        }
    }

    @Override
    public int OnFunSDKResult(Message message, MsgContent ex) {
        // Returns 0 without acting on any SDK message.
        return 0;
    }
}
