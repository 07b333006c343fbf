/*
 * Shows a device's about screen (login name, serial, hardware and software versions, build time,
 * cloud NAT status, connection type and device clock) and runs its firmware upgrade. The activity
 * builds its views, creates a DeviceAboutPresenter, and the presenter calls back through the
 * DeviceAboutView methods to fill in text, toggle the upgrade row and report progress, while
 * config results from the base activity arrive in onConfigLoaded. An upgrade starts in
 * checkFirmwareUpdate, which branches on the presenter's upgrade state: positive opens the online
 * prompt, zero opens a file picker whose chosen path is stored in filePath before the same prompt.
 * Confirming shows the shared upgradeDialog, starts the upgrade and takes a wake lock; progress
 * callbacks then drive the dialog until onUpgradeFinished shows the result or the failure state.
 */
package com.mobile.myeye.device.devabout.view;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.bean.DEV_StatusNatInfo_JSON;
import com.lib.bean.DEV_SystemInfo_JSON;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.fragment.FileManagerFragment;
import com.mobile.myeye.setting.DevAboutActivity;
import com.ui.controls.CircularProgressView;
import com.mobile.myeye.widget.TimeTextView;
import com.taba.cctvpro.R;

import app.dialog.ConfirmDialog;
import app.dialog.UpgradeProgressDialog;
import app.device.about.DeviceAboutPresenter;
import app.device.info.DeviceAboutView;
import app.device.info.DeviceNetInfoView;
import app.device2.DeviceManager;
import app.util.AppUtils;
import app.util.FileUtils2;
import util.StringUtils2;
import config.ByteConverter;
import devconfig.ConfigParam;
import devconfig.JsonConfigActivity;
import util.DensityUtil;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Acts both as the presenter's view and as the file picker's listener, so SDK results, picker
 * results and permission results all end up in the same upgrade state held by presenter, filePath,
 * upgradeDialog and wakeLock.
 */
public class DeviceAboutActivity extends JsonConfigActivity implements DeviceAboutView, FileManagerFragment.OnPathConfirmedListener {

    private ImageView backButton;
    private RelativeLayout videoUpdateLayout;
    private ImageView snCopyButton;
    private ImageView snIcon;
    private RelativeLayout snLayout;
    private Button rebootButton;

    private TextView serialText;
    private TextView nameText;
    private TextView hardwareText;
    private TextView softwareText;
    private TextView lastUpdateText;
    private TextView videoTypeText;
    private TextView cloudStatusText;
    private TextView videoUpdateText;
    private TimeTextView syncTimeText;
    private TextView moreText;
    private CircularProgressView progressView;

    /**
     * Assigned a DeviceAboutPresenter in initData() and used for every device query, upgrade
     * action and SDK result, so it must exist before any callback runs.
     */
    private DeviceNetInfoView presenter;
    private UpgradeProgressDialog upgradeDialog;
    /**
     * Set only by onPathConfirmed and read when the upgrade state is zero or below, both from the
     * confirm prompt and from the upgrade dialog's retry.
     */
    private String filePath;
    /**
     * Timed screen wake lock held while an upgrade runs; null when none is held.
     */
    private PowerManager.WakeLock wakeLock = null;

    /**
     * Order matters: views must be found before initData() writes the name and serial, and the
     * presenter must exist before the click listeners can dispatch to it and before configs are
     * requested.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_device_about);
        findViews();
        initData();
        addClickListeners();
        requestConfigsWithLoading(false);
    }

    /**
     * Hides the cloud spinner on every result. A failure of any key, SystemInfo included, writes
     * the failure text into the cloud status row.
     */
    @Override
    public void onConfigLoaded(boolean success, String configKey, Object msgParam) {
        findViewById(R.id.dev_about_cloud_progress_view).setVisibility(View.GONE);
        if (success) {
            if (configKey.equals("Status.NatInfo")) {
                presenter.setNatStatus((DEV_StatusNatInfo_JSON) msgParam);
                System.out.println("netInfoStatus.getNatStatus()msg.what--->" + presenter.getNatStatus().getNatStatus());
                // Only the four exact status strings map to text, compared as they stand; any
                // other value leaves the previous text in place.
                if ("Conneted".equals(presenter.getNatStatus().getNatStatus()))
                    cloudStatusText.setText(FunSDK.TS("SDK_NAT_STATUS_CONNECTED"));
                if ("Disenable".equals(presenter.getNatStatus().getNatStatus()))
                    cloudStatusText.setText(FunSDK.TS("SDK_NAT_STATUS_DISENABLE"));
                if ("Probing".equals(presenter.getNatStatus().getNatStatus()))
                    cloudStatusText.setText(FunSDK.TS("SDK_NAT_STATUS_PROBING"));
                if ("Connecting".equals(presenter.getNatStatus().getNatStatus()))
                    cloudStatusText.setText(FunSDK.TS("SDK_NAT_STATUS_CONNECTING"));
            } else if (configKey.equals("SystemInfo")) {
                presenter.setSystemInfo((DEV_SystemInfo_JSON) msgParam);
                // Rewrites the serial line with the same formatted device id as initData(); the
                // serial number in SystemInfo is used only by the copy button.
                serialText.setText(FunSDK.TS("serial_number") + DensityUtil.formatSerialNumber(DeviceManager.getInstance().currentDevId));
                hardwareText.setText(presenter.getSystemInfo().getHardWare());
                softwareText.setText(presenter.getSystemInfo().getSoftWareVersion());
                lastUpdateText.setText(presenter.getSystemInfo().getBuildTime());
            }

        } else {
            cloudStatusText.setText(FunSDK.TS("Get_cfg_failed"));
        }
    }

    /**
     * Always reports zero; the screen has no input to check.
     */
    @Override
    public int validateInput() {
        return 0;
    }

    /**
     * Builds a fresh two-button prompt on every call. The left button only dismisses it; the right
     * button opens the progress dialog and starts the upgrade.
     */
    public void showFirmwareUpdatePrompt() {
        ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.left_btn: {
                        break;
                    }
                    case R.id.right_btn: {
                        if (upgradeDialog == null) {
                            return;
                        }
                        upgradeDialog.resetProgress();
                        upgradeDialog.show();
                        upgradeDialog.showProgressLayout();
                        upgradeDialog.setButtonEnabled(false);
                        // A positive upgrade state starts the online update through
                        // startOnlineUpgrade; zero or below hands the picked local file to
                        // startUpgradeByFile, so filePath must already be set on that path.
                        if (presenter.getUpgradeState() > 0) {
                            presenter.startOnlineUpgrade();
                        } else {
                            presenter.startUpgradeByFile(filePath);
                        }
                        // Taken after the upgrade starts, so the screen stays on during a long
                        // transfer; it is released in onDestroy or times out.
                        acquireWakeLock();
                        break;
                    }
                }
                // Reached for both buttons, so the prompt closes whichever one is pressed.
                confirmDialog.dismiss();
            }
        });
        confirmDialog.setTextValue(R.id.right_btn, FunSDK.TS("TR_click_now"));
        confirmDialog.setTextValue(R.id.left_btn, FunSDK.TS("TR_click_later"));
        confirmDialog.setCancelable(false);
        confirmDialog.showAllButtons();
        confirmDialog.setShowTitle(true);
        confirmDialog.setContentText(FunSDK.TS("TR_firmware_update_prompt"));
        confirmDialog.setTitle(FunSDK.TS("TR_Important_Hints"));
        // Sized relative to the display, e.g. 1080×1920 gives 864×960.
        confirmDialog.setWindowSize((int) (displayWidth * 0.8), (int) (displayHeight * 0.5));
        confirmDialog.showIfSameActivity(this);
    }

    /**
     * Replaces the row text with the local-update hint and a folder icon; the drawable needs
     * bounds from loadDrawable because setCompoundDrawables does not set them itself.
     */
    @Override
    public void showLocalUpdateEntry() {
        videoUpdateText.setText(FunSDK.TS("TR_already_latest_local_update"));
        videoUpdateText.setCompoundDrawables(loadDrawable(R.drawable.xm_ui_lib_folder), null, null, null);
        videoUpdateText.setClickable(true);
    }

    /**
     * Creates the presenter and asks it for device info, then fills the name and serial from
     * locally stored device data before any config arrives.
     */
    private void initData() {
        presenter = new DeviceAboutPresenter(this);
        presenter.requestDeviceInfo();
        SDBDeviceInfo sdbDeviceInfo = DeviceManager.getInstance().selectDevice(DeviceManager.getInstance().currentDevId);
        if (sdbDeviceInfo != null) {
            // An empty stored login name, or no stored device at all, shows "admin" instead, e.g.
            // an all-empty st_4_loginName gives "…: admin".
            nameText.setText(FunSDK.TS("TR_Dev_Login_UserName") + ":" + DensityUtil.formatUserName(StringUtils2.isEmpty(ByteConverter.bytesToString(sdbDeviceInfo.st_4_loginName)) ? "admin" : ByteConverter.bytesToString(sdbDeviceInfo.st_4_loginName)));
        } else {
            nameText.setText(FunSDK.TS("TR_Dev_Login_UserName") + ": admin");
        }
        serialText.setText(FunSDK.TS("serial_number") + DensityUtil.formatSerialNumber(DeviceManager.getInstance().currentDevId));
    }

    /**
     * Sets the device time first so the timer counts on from it, not from an unset value.
     */
    @Override
    public void startDeviceClock(long timestamp) {
        syncTimeText.setDevSysTime(timestamp);
        syncTimeText.startTimer();
    }

    /**
     * Turns the dialog's button into an enabled Retry; pressing it runs the not-finished branch of
     * the right-button handler in findViews, which repeats the same online or file upgrade.
     */
    @Override
    public void showUpgradeFailed() {
        upgradeDialog.setButtonEnabled(true);
        upgradeDialog.setButtonText(FunSDK.TS("TR_retry"));
        upgradeDialog.refreshLayout();
        upgradeDialog.showFailedState();
    }

    /**
     * The activity itself is the click and touch listener; clicks reach onViewClick by id, touches
     * reach onTouch for the row highlight. The upgrade row gets its listeners later through
     * enableUpgradeClick and enableUpgradeTouch.
     */
    private void addClickListeners() {
        rebootButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        snLayout.setOnClickListener(this);
        snIcon.setOnClickListener(this);
        snLayout.setOnTouchListener(this);
        snCopyButton.setOnClickListener(this);
        snIcon.setOnTouchListener(this);
    }


    /**
     * Binds every view and builds the single upgradeDialog reused by every upgrade attempt. The
     * upgrade row starts unclickable until the presenter calls setUpgradeClickable.
     */
    private void findViews() {
        backButton = findViewById(R.id.iv_dev_about_back_btn);
        snIcon = findViewById(R.id.iv_dev_about_sn_core);
        snCopyButton = findViewById(R.id.dev_about_sn_copy);
        moreText = findViewById(R.id.tv_dev_about_more);
        snLayout = findViewById(R.id.rl_dev_about_sn);
        videoUpdateLayout = findViewById(R.id.rl_dev_about_video_update);
        videoUpdateLayout.setClickable(false);
        serialText = findViewById(R.id.tv_dev_about_sn);
        nameText = findViewById(R.id.tv_dev_about_name);
        hardwareText = findViewById(R.id.tv_dev_about_hardware_version);
        softwareText = findViewById(R.id.tv_dev_about_software_version);
        lastUpdateText = findViewById(R.id.tv_dev_about_last_update);
        videoTypeText = findViewById(R.id.tv_dev_about_video_type);
        cloudStatusText = findViewById(R.id.tv_dev_about_cloud_status);
        videoUpdateText = findViewById(R.id.tv_dev_about_video_update);
        syncTimeText = findViewById(R.id.auto_synctime);
        syncTimeText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        syncTimeText.getPaint().setAntiAlias(true);//抗锯齿
        progressView = findViewById(R.id.progress_view);
        rebootButton = findViewById(R.id.reboot_dev);
        upgradeDialog = new UpgradeProgressDialog(this);
        upgradeDialog.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.left_btn: {
                        // Ignores a second tap that arrives too quickly after the previous one.
                        if (AppUtils.isFastClick()) {
                            return;
                        }
                        upgradeDialog.dismiss();
                        break;
                    }
                    case R.id.right_btn: {
                        if (AppUtils.isFastClick()) {
                            return;
                        }
                        // After a finished upgrade the button closes the screen, resetting the
                        // state to zero first. Otherwise it acts as Retry and restarts the upgrade
                        // with the same branch rule as the confirm prompt.
                        if (upgradeDialog.isUpgradeFinished()) {
                            upgradeDialog.dismiss();
                            videoUpdateText.setText(FunSDK.TS("Version_newest_user"));
                            presenter.setUpgradeState(0);
                            finish();
                        } else {
                            upgradeDialog.resetState();
                            upgradeDialog.resetProgress();
                            upgradeDialog.setButtonEnabled(false);
                            upgradeDialog.showProgressLayout();
                            if (presenter.getUpgradeState() > 0) {
                                presenter.startOnlineUpgrade();
                            } else {
                                presenter.startUpgradeByFile(filePath);
                            }
                        }
                        break;
                    }
                }
            }
        });
        upgradeDialog.refreshLayout();
        // Sized as 80% by 60% of the display, e.g. 1080×1920 gives 864×1152.
        upgradeDialog.setLayoutSize((int) (displayWidth * 0.8), (int) (displayHeight * 0.6));
        upgradeDialog.setCancelable(false);
        upgradeDialog.setCanceledOnTouchOutside(false);
        // Showing and at once dismissing leaves the dialog built but hidden, so
        // showUpgradeProgress, showUploadProgress and showDownloadProgress ignore progress until
        // the update flow shows it again.
        upgradeDialog.show();
        upgradeDialog.dismiss();
    }

    // Click dispatch by view id from the base activity
    @Override
    public void onViewClick(int id) {
        switch (id) {
            case R.id.iv_dev_about_back_btn: {
                finish();
                break;
            }
            case R.id.rl_dev_about_sn:
            case R.id.iv_dev_about_sn_core: {
                presenter.showDeviceQrCode(DeviceManager.getInstance().currentDevId);
                break;
            }
            case R.id.rl_dev_about_video_update:
            case R.id.tv_dev_about_video_update:
            case R.id.tv_dev_about_video_update_title: {
                checkFirmwareUpdate();
                break;
            }
            case R.id.tv_dev_about_more: {
                if (AppUtils.isFastClick()) {
                    return;
                }
                startActivity(new Intent(getContext(), DevAboutActivity.class));
                break;
            }
            // Copies the serial number reported in the device's SystemInfo, then confirms with a
            // toast; nothing is copied if no clipboard service is returned.
            case R.id.dev_about_sn_copy: {
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboardManager != null) {
                    ClipData clipData = ClipData.newPlainText("Label", presenter.getSystemInfo().getSerialNo());
                    clipboardManager.setPrimaryClip(clipData);
                    Toast.makeText(this, FunSDK.TS("TR_Copy_Success"), Toast.LENGTH_LONG).show();
                }
                break;
            }
            case R.id.auto_synctime: {
                presenter.showSyncTimeDialog();
                break;
            }
            case R.id.reboot_dev: {
                presenter.showRebootDialog();
                break;
            }
        }
    }

    /**
     * A negative upgrade state does nothing. Zero means the local-file route, so storage access is
     * arranged before the picker opens.
     */
    public void checkFirmwareUpdate() {
        // The device data file is deleted before every check and again after a result in
        // onUpgradeFinished, so each attempt starts without it.
        FileUtils2.deleteFile(new File(MyEyeApplication.deviceDataPath));
        if (presenter.getUpgradeState() > 0) {
            showFirmwareUpdatePrompt();
        } else if (presenter.getUpgradeState() == 0) {
            checkStoragePermission();
        }
    }

    /**
     * Bounds are set to the drawable's minimum size so it can be passed straight to
     * setCompoundDrawables.
     */
    public Drawable loadDrawable(int resId) {
        Drawable drawable = getResources().getDrawable(resId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        return drawable;
    }

    /**
     * On Android 11 and later the picker opens at once with no runtime request; below that,
     * WRITE_EXTERNAL_STORAGE is requested and onPermissionGranted opens the picker.
     */
    public void checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            showFileManager();
        } else {
            requestPermission(FunSDK.TS("TR_No_Permission_WRITE_EXTERNAL_STORAGE"), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Opens the picker with ".bin" as its second argument, added over the content root and put on
     * the back stack, so Back removes it and returns to this screen.
     */
    private void showFileManager() {
        FileManagerFragment fileManagerFragment = FileManagerFragment.newInstance(null, ".bin");
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out)
                .add(android.R.id.content, fileManagerFragment)
                .addToBackStack(FileManagerFragment.class.getSimpleName())
                .commit();
    }

    /**
     * The path is stored before the check, so a returned directory still replaces filePath. Only a
     * directory whose name does not end in ".bin" stops here: "/sdcard/fw" (a directory) returns,
     * "/sdcard/fw.bin" opens the prompt.
     */
    @Override
    public void onPathConfirmed(String path) {
        filePath = path;
        File file = new File(filePath);
        if (!filePath.endsWith(".bin") && file.isDirectory()) {
            return;
        }
        // The prompt opens 100 ms after the callback rather than inside it.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                showFirmwareUpdatePrompt();
            }

        }, 100);
    }

    /**
     * For request code 1 the picker opens only on Android 11 or later, and only once all-files
     * access has been granted; otherwise nothing happens.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager()) {
                showFileManager();
            }
        }
    }

    @Override
    public void onPermissionGranted(String permission) {
        showFileManager();
    }

    /**
     * Keeps the window on and replaces any earlier lock, so at most one is held. The ten-minute
     * timeout frees the lock even if it is never released.
     */
    private void acquireWakeLock() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        PowerManager mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (null != mPowerManager) {
            releaseWakeLock();
            wakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                    | PowerManager.ON_AFTER_RELEASE, "DeviceAboutActivity");
            if (null != wakeLock) {
                wakeLock.acquire(10 * 60 * 1000L /*10 minutes*/);
            }
        }
    }

    /**
     * Clearing the field makes repeated calls, for example from onDestroy after a manual release,
     * do nothing.
     */
    private void releaseWakeLock() {
        if (null != wakeLock) {
            // The timed lock may already have expired
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            wakeLock = null;
        }
    }

    @Override
    public void onPermissionDialogClosed(boolean isCanceled, String permission) {

    }

    /**
     * Releases the lock after the base teardown so a screen closed mid-upgrade does not keep the
     * display awake.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseWakeLock();
    }

    /**
     * A message whose what is 1 shows "Release"; every other value shows "Debug".
     */
    @Override
    public void handleMessage(WeakReference<DeviceAboutActivity> activity, Message msg) {
        TextView versionTypeView = activity.get().findViewById(R.id.tv_release_version);
        versionTypeView.setText(msg.what == 1 ? "Release" : "Debug");
    }

    /**
     * Toggles the row, its value text and its title together, matching the three ids that
     * onViewClick sends to checkFirmwareUpdate.
     */
    @Override
    public void setUpgradeClickable(boolean clickable) {
        videoUpdateLayout.setClickable(clickable);
        videoUpdateText.setClickable(clickable);
        findViewById(R.id.tv_dev_about_video_update_title).setClickable(clickable);
    }

    /**
     * A negative result shows the failure state and returns before the data file is deleted. Any
     * other result deletes it, but updates the row and the dialog only while the dialog is
     * visible.
     */
    @Override
    public void onUpgradeFinished(int id) {
        if (id < 0) {
            showUpgradeFailed();
            return;
        }
        if (upgradeDialog.isShowing()) {
            videoUpdateText.setText(FunSDK.TS("Version_newest_user"));
            videoUpdateText.setCompoundDrawables(null, null, null, null);
            setUpgradeClickable(false);
            // Switches the dialog to its result view with an enabled OK button, whose press then
            // takes the finished branch and closes the screen.
            upgradeDialog.refreshLayout();
            upgradeDialog.setButtonText(FunSDK.TS("OK"));
            upgradeDialog.hideProgressLayout();
            upgradeDialog.showResultLayout();
            upgradeDialog.setButtonEnabled(true);
        }
        FileUtils2.deleteFile(new File(MyEyeApplication.deviceDataPath));
    }


    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void setProgressVisible(boolean isEnabled) {
        progressView.setVisibility(isEnabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setConnectTypeText(String type) {
        videoTypeText.setText(type);
    }

    /**
     * Ignored while the dialog is hidden or already finished. A value of 0 to 100 is shown as
     * progress; anything else, such as -1 or 101, shows the failure state.
     */
    @Override
    public void showUpgradeProgress(int id) {
        if (upgradeDialog.isShowing()) {
            if (!upgradeDialog.isUpgradeFinished()) {
                if (id >= 0 && id <= 100) {
                    upgradeDialog.setProgress(FunSDK.TS("upgrading"), id);
                    upgradeDialog.setButtonEnabled(false);
                } else {
                    showUpgradeFailed();
                }
            }
        }
    }

    /**
     * Same range rule as showUpgradeProgress but without the finished check, and the button stays
     * disabled while uploading.
     */
    @Override
    public void showUploadProgress(int id) {
        if (upgradeDialog.isShowing()) {
            if (id >= 0 && id <= 100) {
                upgradeDialog.setProgress(FunSDK.TS("TR_uploading"), id);
                upgradeDialog.setButtonEnabled(false);
            } else {
                showUpgradeFailed();
            }
        }
    }

    /**
     * Same range rule, but the button is enabled during download.
     */
    @Override
    public void showDownloadProgress(int id) {
        if (upgradeDialog.isShowing()) {
            if (id >= 0 && id <= 100) {
                upgradeDialog.setProgress(FunSDK.TS("downloading"), id);
                upgradeDialog.setButtonEnabled(true);
            } else {
                showUpgradeFailed();
            }
        }
    }

    @Override
    public void setUpgradeRowFocusable(boolean isEnabled) {
        videoUpdateLayout.setFocusable(isEnabled);
    }

    /**
     * Get-only registrations go to the base class's addGetConfig, while get-set ones use
     * addConfig.
     */
    @Override
    public void addGetOnlyConfig(ConfigParam msgParam) {
        super.addGetConfig(msgParam);
    }

    @Override
    public void addGetSetConfig(ConfigParam msgParam) {
        super.addConfig(msgParam);
    }

    @Override
    public void setUpgradeStateText(String state) {
        videoUpdateText.setText(state);
    }

    @Override
    public void setDeviceTimeText(String time) {
        syncTimeText.setText(time);
    }

    /**
     * Once attached, taps on the row reach onViewClick's update case and so checkFirmwareUpdate.
     */
    @Override
    public void enableUpgradeClick() {
        videoUpdateLayout.setOnClickListener(this);
    }

    @Override
    public void enableUpgradeTouch() {
        videoUpdateLayout.setOnTouchListener(this);
    }

    /**
     * Touching the serial icon highlights the whole serial row, and any action other than a press
     * restores white. Other views change color only on press and release. Returning false lets the
     * click listeners still fire.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.iv_dev_about_sn_core) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                snLayout.setBackgroundColor(getResources().getColor(R.color.little_grey));
            } else {
                snLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
            }
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    v.setBackgroundColor(getResources().getColor(R.color.little_grey));
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    v.setBackgroundColor(getResources().getColor(android.R.color.white));
                    break;
                }
            }
        }
        return false;
    }

    /**
     * Hands every SDK result to the presenter, which owns the device queries and upgrade messages.
     */
    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        presenter.OnFunSDKResult(msg, msgContent);
        return 0;
    }

    /**
     * Calls the base class's own OnFunSDKResult, not the override above, so these messages reach
     * the base config handling instead of the presenter.
     */
    @Override
    public int onFunSdkMessage(Message msg, MsgContent msgContent) {
        super.OnFunSDKResult(msg, msgContent);
        return 0;
    }
}
