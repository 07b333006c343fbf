/*
 * loadDevice is the entry point and runs on both onStart and onNewIntent; it checks the device and
 * its login, clears the device's new-push flag, then builds a fresh AlarmQuery and
 * AlarmPushAdapter and starts the search under a loading dialog. The query reports back in
 * onAlarmListResult, which fills the adapter or shows the empty tip. Row callbacks read alarms
 * from the presenter by position, and selectedPosition carries the chosen row across a storage
 * permission request. onStop releases the adapter's thumbnail loader.
 */
package com.mobile.myeye.mainpage.mainalarm.view;

import app.device.AlarmImageLoader;
import app.device2.DeviceManager;
import app.util.PictureSaver;
import app.util.PreferenceStore;
import app.base.PermissionActivity;
import app.playback.listener.OnItemTouchListener;
import app.playback.listener.OnModeChangeListener;
import app.alarm.AlarmQuery;
import alarm.AlarmPushAdapter;
import ui.dialog.LoadingDialog;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.myeye.activity.PushResultPictureActivity;
import com.mobile.myeye.device.devremoteplay.view.DevRemotePlayActivity;
import com.mobile.myeye.entity.AlarmInfo;
import com.taba.cctvpro.R;
import com.ui.controls.XTitleBar;

/**
 * Lists alarm records for the device named by the "devId" extra. The record button opens playback
 * at the alarm start, a tap on the row opens its picture, and the share button saves it.
 */
public class AlarmPushInfoActivity extends PermissionActivity
        implements OnModeChangeListener, OnItemTouchListener {
    public XTitleBar titleBar;
    public RecyclerView alarmList;
    public AlarmQuery presenter;
    public AlarmPushAdapter pushAdapter;
    public ImageView emptyTip;
    public String devId;
    /**
     * Row chosen in onSavePicture, kept so onPermissionGranted can save the same row once
     * permission arrives.
     */
    public int selectedPosition;

    @Override public void onViewClick(int id) {
        if (id == R.id.left_ib) {
            finish();
        }
    }

    @Override public void onPermissionGranted(String perm) {
        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(perm)) {
            loadPicture(selectedPosition);
        }
    }

    @Override public void onPermissionDialogClosed(boolean isGranted, String perm) {
    }

    public final void loadDevice() {
        Intent intent = getIntent();
        // With no intent there is no device id to show, so the screen closes.
        if (intent == null) {
            finish();
            return;
        }

        devId = intent.getStringExtra("devId");
        //???SN不在列表中，说明没有登录成功
        if (DeviceManager.getInstance().containsDevice(devId) && DeviceManager.getInstance()
                .getConfigs()
                .isLoggedIn()) {
            // The preference key is the prefix joined with the device id, so the stored flag is
            // cleared only for this device.
            String key = "new_push_msg_prefix" + devId;
            PreferenceStore.getInstance(this).putBoolean(key, false);
            presenter = new AlarmQuery(this);
            presenter.setDeviceUuid(devId);
            // Each call builds a new adapter and loader, replacing those from any earlier onStart
            // or onNewIntent.
            pushAdapter = new AlarmPushAdapter(new AlarmImageLoader(devId), alarmList);
            pushAdapter.setListener(this);
            alarmList.setAdapter(pushAdapter);
            // This dialog is dismissed in onAlarmListResult when the query reports back.
            LoadingDialog.show(FunSDK.TS("Waiting2"));
            presenter.search();
        } else {
            Toast.makeText(this, FunSDK.TS("TR_Not_Login_Or_Dev_Not_In_List"), Toast.LENGTH_LONG)
                    .show();
            finish();
        }
    }

    public final void initViews() {
        titleBar = findViewById(R.id.xb_alarm_push_info_title);
        alarmList = findViewById(R.id.rv_alarm_push_info);
        emptyTip = findViewById(R.id.iv_no_pic_video_tip);
        alarmList.setLayoutManager(new LinearLayoutManager(this));
    }

    public final void loadPicture(int position) {
        // The dialog is dismissed on any result; the picture is saved under the returned key only
        // when a bitmap came back, so a failed load ends silently.
        LoadingDialog.show(FunSDK.TS("Waiting2"));
        pushAdapter.requestThumb(position, new AlarmImageLoader.ImageLoadListener() {
            @Override
            public void onImageLoaded(boolean success, String key, Bitmap bitmap, int reqId) {
                LoadingDialog.dismiss();
                if (bitmap != null) {
                    PictureSaver.getInstance(AlarmPushInfoActivity.this)
                            .savePicture(key);
                }
            }
        });
    }

    @Override public void onAlarmListResult(boolean success) {
        LoadingDialog.dismiss();
        // For an empty list the toast tells a successful search with no alarms apart from a failed
        // query; both cases show the empty tip.
        if (presenter.isAlarmListEmpty()) {
            if (success) {
                Toast.makeText(this, FunSDK.TS("EE_NOT_FOUND_ALARM_INFO"), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, FunSDK.TS("Network_Error"), Toast.LENGTH_LONG).show();
            }
            emptyTip.setVisibility(View.VISIBLE);
        } else {
            pushAdapter.setAlarms(presenter.getAlarms());
            emptyTip.setVisibility(View.GONE);
        }
        pushAdapter.notifyDataSetChanged();
    }

    @Override public void onPlayRecord(View view, int position) {
        // Device id and channel are set on the DeviceManager singleton, while the playback screen
        // receives only the start time as an extra.
        DeviceManager.getInstance().currentDevId = presenter.getDeviceUuid();
        AlarmInfo info = presenter.getAlarms().get(position);
        DeviceManager.getInstance().currentChannel = info.getChannel();
        Intent intent = new Intent(this, DevRemotePlayActivity.class);
        intent.putExtra("startTime", info.getStartTime());
        startActivity(intent);
    }

    @Override public void onOpenPicture(View view, int position) {
        LoadingDialog.show(FunSDK.TS("Waiting2"));
        // The picture screen opens only after the thumbnail load returns a bitmap, and only when
        // the alarm reports a picture size above zero.
        pushAdapter.requestThumb(position, new AlarmImageLoader.ImageLoadListener() {
            @Override
            public void onImageLoaded(boolean success, String key, Bitmap bitmap, int reqId) {
                LoadingDialog.dismiss();
                if (bitmap != null) {
                    AlarmInfo info = presenter.getAlarms().get(position);
                    if (info.getPicSize() <= 0) {
                        Toast.makeText(AlarmPushInfoActivity.this,
                                FunSDK.TS("No_Push_Pic"),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent intent = new Intent(AlarmPushInfoActivity.this,
                            PushResultPictureActivity.class);
                    intent.putExtra("current", Long.parseLong(info.getId()));
                    intent.putExtra("current_sn", devId);
                    intent.putExtra("start_time", info.getStartTime());
                    intent.putExtra("infoJson", info.getOriginJson());
                    startActivity(intent);
                }
            }
        });
    }

    @Override public void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_alarm_push_info);
        initViews();
        initListeners();
    }

    public final void initListeners() {
    }

    @Override public void onSavePicture(View view, int position) {
        selectedPosition = position;
        // On API 23 to 28 the save waits for the write permission and continues in
        // onPermissionGranted; other versions load at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            requestPermission(FunSDK.TS("TR_No_Permission_WRITE_EXTERNAL_STORAGE"),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            loadPicture(position);
        }
    }

    @Override public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent must replace the old one first, because loadDevice reads devId from
        // getIntent.
        setIntent(intent);
        loadDevice();
    }

    @Override public void onStart() {
        super.onStart();
        loadDevice();
    }

    @Override public void onStop() {
        super.onStop();
        // The next onStart makes a new adapter and loader through loadDevice.
        if (pushAdapter != null) {
            pushAdapter.thumbLoader.release();
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        return 0;
    }
}
