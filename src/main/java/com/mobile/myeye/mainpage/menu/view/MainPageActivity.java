/*
 * Hosts the main screen, where four ButtonCheck tabs switch between four fragments in one
 * container. initData finds the views, hooks each tab to selectTab with index 0 to 3, and then
 * runs initState. initState picks up fragments the FragmentManager already holds, opens tab 0,
 * fetches user info and may offer a file-restore prompt. selectTab hides every existing fragment
 * and shows the chosen one, creating it on first use, so each fragment exists at most once per
 * activity. Back presses go first to the visible fragment, then need a second press within 3
 * seconds, then stop downloads and exit the app.
 */
package com.mobile.myeye.mainpage.menu.view;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.mainpage.localmedia.view.LocalMediaFragment;
import com.mobile.myeye.mainpage.mainalarm.view.DeviceListAlarmInfoFragment;
import com.mobile.myeye.mainpage.maindevlist.view.DeviceListFragment;
import com.mobile.myeye.mainpage.personalcenter.menu.view.PersonalCenterFragment;
import com.mobile.myeye.manager.userinfo.UserInfoManager;
import com.mobile.myeye.view.sweetAlert.SweetAlertDialog;
import com.taba.cctvpro.R;
import com.ui.controls.ButtonCheck;

import app.base.BaseActivity;
import app.device2.DeviceManager;
import app.dialog.MessageDialogs;
import app.storage.FileStorage;
import app.util.PreferenceStore;


public class MainPageActivity extends BaseActivity {
    public RelativeLayout rootLayout;
    public RelativeLayout bottomMenuLayout;
    /**
     * Tab buttons: selectTab marks the chosen one with value 1, and resetTabs sets all of them to
     * 0.
     */
    public ButtonCheck deviceTab;
    public ButtonCheck alarmTab;
    public ButtonCheck localMediaTab;
    public ButtonCheck personalCenterTab;

    public FragmentManager fragmentManager;
    /**
     * Each fragment field is null until it is first created by selectTab or recovered in
     * initState.
     */
    public DeviceListFragment deviceListFragment;
    public DeviceListAlarmInfoFragment alarmInfoFragment;
    public LocalMediaFragment localMediaFragment;
    public PersonalCenterFragment personalCenterFragment;

    /**
     * Time of the last press that only showed the "press again" toast; 0 means no such press yet.
     */
    public long lastBackPressTime;

    @Override
    public void initData(Bundle paramBundle) {
        setContentView(R.layout.activity_main);
        listenersEnabled = false;
        initViews();
        bindTabListeners();
        initState();
        // The "change_language" preference is set back to false each time this screen is created.
        PreferenceStore.getInstance(this).putBoolean("change_language", false);
    }

    public final void initViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.layoutRoot);
        bottomMenuLayout = (RelativeLayout) findViewById(R.id.rl_main_activity_bottom_menu);
        deviceTab = (ButtonCheck) findViewById(R.id.bc_main_activity_device);
        alarmTab = (ButtonCheck) findViewById(R.id.bc_main_activity_alarm);
        localMediaTab = (ButtonCheck) findViewById(R.id.bc_main_activity_local_media);
        personalCenterTab = (ButtonCheck) findViewById(R.id.bc_main_activity_personal_center);
        // The alarm tab appears only when the device configs enable alarms; its index 1 stays
        // mapped either way.
        if (DeviceManager.getInstance().getConfigs().isAlarmEnabled()) {
            alarmTab.setVisibility(View.VISIBLE);
        } else {
            alarmTab.setVisibility(View.GONE);
        }
        localMediaTab.setBottomText(FunSDK.TS("tab_images"));
        personalCenterTab.setBottomText(FunSDK.TS("tab_local"));
    }

    public final void bindTabListeners() {
        deviceTab.setOnButtonClick(new ButtonCheck.OnCheckListener() {
            @Override
            public boolean onButtonClick(ButtonCheck paramButtonCheck, boolean paramBoolean) {
                // Index mapping used by selectTab: 0 device list, 1 alarm, 2 local media, 3
                // personal center; each listener returns false.
                forwardSelectTab(MainPageActivity.this, 0);
                return false;
            }
        });
        alarmTab.setOnButtonClick(new ButtonCheck.OnCheckListener() {
            @Override
            public boolean onButtonClick(ButtonCheck paramButtonCheck, boolean paramBoolean) {
                forwardSelectTab(MainPageActivity.this, 1);
                return false;
            }
        });
        localMediaTab.setOnButtonClick(new ButtonCheck.OnCheckListener() {
            @Override
            public boolean onButtonClick(ButtonCheck paramButtonCheck, boolean paramBoolean) {
                forwardSelectTab(MainPageActivity.this, 2);
                return false;
            }
        });
        personalCenterTab.setOnButtonClick(new ButtonCheck.OnCheckListener() {
            @Override
            public boolean onButtonClick(ButtonCheck paramButtonCheck, boolean paramBoolean) {
                forwardSelectTab(MainPageActivity.this, 3);
                return false;
            }
        });
    }

    public final void initState() {
        fragmentManager = getSupportFragmentManager();
        // After the activity is recreated, the FragmentManager already holds the old fragments.
        // Picking them up here lets selectTab show them instead of adding duplicates to the
        // container.
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment instanceof DeviceListFragment) {
                deviceListFragment = (DeviceListFragment) fragment;
            } else if (fragment instanceof DeviceListAlarmInfoFragment) {
                alarmInfoFragment = (DeviceListAlarmInfoFragment) fragment;
            } else if (fragment instanceof LocalMediaFragment) {
                localMediaFragment = (LocalMediaFragment) fragment;
            } else if (fragment instanceof PersonalCenterFragment) {
                personalCenterFragment = (PersonalCenterFragment) fragment;
            }
        }
        selectTab(0);
        UserInfoManager.getInstance(this).getUserInfoFromServer();
        showMovePathTip();
    }

    public final void showMovePathTip() {
        try {
            // The preference defaults to true and is cleared after the first check whether or not
            // files exist, so the restore prompt is offered at most once. Any exception is printed
            // and ignored.
            if (PreferenceStore.getInstance(this).getBoolean("is_show_move_media_path_to_android_path_tip", true)) {
                if (FileStorage.getInstance(this).hasFilesToRestore(this)) {
                    // The dialog is posted 2000 ms later on the main looper and skipped if the
                    // activity has been destroyed by then; confirming calls restoreDb.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isDestroyed()) return;
                            MessageDialogs.showConfirmCancelDialog(MainPageActivity.this, FunSDK.TS("TR_Have_Files_Need_Restore_Tips"), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    FileStorage.getInstance(MainPageActivity.this).restoreDb(MainPageActivity.this, null);
                                }
                            }, null);
                        }
                    }, 2000L);
                }
                PreferenceStore.getInstance(this).putBoolean("is_show_move_media_path_to_android_path_tip", false);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    public final void selectTab(int tabIndex) {
        // All tabs are cleared first so that only the chosen one ends up marked.
        resetTabs();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideAllFragments(transaction);
        // Example: the first selectTab(1) hides the existing fragments, marks the alarm tab, then
        // adds and commits a new alarm fragment; later calls only show it. An index outside 0 to 3
        // leaves everything hidden, no tab marked and the transaction uncommitted.
        switch (tabIndex) {
            case 0:
                deviceTab.setBtnValue(1);
                if (deviceListFragment == null) {
                    deviceListFragment = new DeviceListFragment();
                    transaction.add(R.id.fl_main_activity, deviceListFragment).commit();
                } else {
                    transaction.show(deviceListFragment).commit();
                }
                break;
            case 1:
                alarmTab.setBtnValue(1);
                if (alarmInfoFragment == null) {
                    alarmInfoFragment = new DeviceListAlarmInfoFragment();
                    transaction.add(R.id.fl_main_activity, alarmInfoFragment).commit();
                } else {
                    transaction.show(alarmInfoFragment).commit();
                }
                break;
            case 2:
                localMediaTab.setBtnValue(1);
                if (localMediaFragment == null) {
                    localMediaFragment = new LocalMediaFragment();
                    transaction.add(R.id.fl_main_activity, localMediaFragment).commit();
                } else {
                    transaction.show(localMediaFragment).commit();
                }
                break;
            case 3:
                personalCenterTab.setBtnValue(1);
                if (personalCenterFragment == null) {
                    personalCenterFragment = new PersonalCenterFragment();
                    transaction.add(R.id.fl_main_activity, personalCenterFragment).commit();
                } else {
                    transaction.show(personalCenterFragment).commit();
                }
                break;
        }
    }

    public final void resetTabs() {
        deviceTab.setBtnValue(0);
        alarmTab.setBtnValue(0);
        localMediaTab.setBtnValue(0);
        personalCenterTab.setBtnValue(0);
    }

    /**
     * Fragments not created yet are skipped, since hide needs an existing fragment.
     */
    public final void hideAllFragments(FragmentTransaction paramFragmentTransaction) {
        if (deviceListFragment != null) {
            paramFragmentTransaction.hide(deviceListFragment);
        }
        if (alarmInfoFragment != null) {
            paramFragmentTransaction.hide(alarmInfoFragment);
        }
        if (localMediaFragment != null) {
            paramFragmentTransaction.hide(localMediaFragment);
        }
        if (personalCenterFragment != null) {
            paramFragmentTransaction.hide(personalCenterFragment);
        }
    }

    @Override
    public int OnFunSDKResult(Message paramMessage, MsgContent paramMsgContent) {
        return 0;
    }

    @Override
    public void onViewClick(int paramInt) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the UserInfoManager used by initState's server request.
        UserInfoManager.getInstance(this).release();
    }

    @Override
    public void onBackPressed() {
        // Back handling stops here when the visible device list's handleBackPress returns false,
        // and likewise below when the visible local media fragment's hideEditBarIfVisible returns
        // false.
        if (deviceListFragment != null && deviceListFragment.isVisible() && !deviceListFragment.handleBackPress()) {
            return;
        }
        if (localMediaFragment != null && localMediaFragment.isVisible() && !localMediaFragment.hideEditBarIfVisible()) {
            return;
        } else {
            long currentTimeMillis = System.currentTimeMillis();
            // Example: presses at t and t+2000 ms go on to exit; presses at t and t+3500 ms only
            // show the toast again and restart the window.
            if (currentTimeMillis - lastBackPressTime > 3000) {
                lastBackPressTime = currentTimeMillis;
                Toast.makeText(this, FunSDK.TS("Press_again_exit"), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // A positive "Downloading" count in the "test" preferences asks for confirmation first.
        // Confirming stops the download service, clears those preferences and exits; with a count
        // of 0 the same steps run at once.
        final SharedPreferences prefs = getSharedPreferences("test", MODE_PRIVATE);
        int downloadCount = prefs.getInt("Downloading", 0);
        if (downloadCount > 0) {
            new SweetAlertDialog(MainPageActivity.this).setTitleText(FunSDK.TS("Logout")).setContentText(FunSDK.TS("Download_Logout"))
                    .setConfirmText(FunSDK.TS("OK")).setCancelText(FunSDK.TS("Cancel")).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    MainPageActivity.this.stopDownloadService();
                    prefs.edit().clear().apply();
                    MyEyeApplication.getInstance().exitApp();
                    sweetAlertDialog.dismiss();
                }
            }).show();
            return;
        } else {
            stopDownloadService();
            prefs.edit().clear().apply();
            MyEyeApplication.getInstance().exitApp();
        }

        // Reached only on the path without active downloads, after exitApp has been called.
        super.onBackPressed();

    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    public void hideBottomMenu() {
        // Each call changes visibility only if it differs from the target.
        if (bottomMenuLayout.getVisibility() != View.GONE) {
            bottomMenuLayout.setVisibility(View.GONE);
        }
    }

    public void showBottomMenu() {
        if (bottomMenuLayout.getVisibility() != View.VISIBLE) {
            bottomMenuLayout.setVisibility(View.VISIBLE);
        }
        // The pop animation runs on every call, even when the menu was already visible.
        Animation popshow_anim = AnimationUtils.loadAnimation(this, R.anim.popshow_anim);
        bottomMenuLayout.startAnimation(popshow_anim);
    }

    public final void stopDownloadService() {
        try {
            ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            // Integer.MAX_VALUE asks for the whole list. The first service whose class name
            // matches is stopped, and a failure is only logged; any other exception is printed.
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (service.service.getClassName().equals("com.mobile.myeye.service.DownLoadService")) {
                    Intent intent = new Intent();
                    intent.setComponent(service.service);
                    try {
                        stopService(intent);
                    } catch (Exception e1) {
                        Log.e("Dev", "stopDownLoadService失败");
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static bridges so anonymous listeners can reach the instance methods.
     */
    public static void forwardSelectTab(MainPageActivity paramMainPageActivity, int paramInt) {
        paramMainPageActivity.selectTab(paramInt);
    }

    public static void forwardStopDownloadService(MainPageActivity paramMainPageActivity) {
        paramMainPageActivity.stopDownloadService();
    }

}
