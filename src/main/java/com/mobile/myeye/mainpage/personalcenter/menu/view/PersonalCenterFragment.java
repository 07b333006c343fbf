/*
 * Builds the personal center screen: menu rows that open the about, feedback, settings and
 * received-file screens, a username label, an icon chosen from the stored login type, and a logout
 * button. Logout runs as a chain. showLogoutConfirm may ask first and stops the download service,
 * then logout either stops PushService or calls unbindPush. The unlink callback calls startLogout,
 * which releases the SDK off the main thread and hands over to handleLogout to clear credentials
 * and open the login page. EventBus registration in createContentView and unregistration in
 * onDestroy let PositionHolder events restart parts of this chain.
 */
package com.mobile.myeye.mainpage.personalcenter.menu.view;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lib.FunSDK;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.activity.LoginPageActivity;
import com.mobile.myeye.activity.ReceiveFileActivity;
import com.mobile.myeye.entity.NewUser;
import com.mobile.myeye.fragment.BaseFragment;
import com.mobile.myeye.mainpage.personalcenter.about.view.PersonalAboutActivity;
import com.mobile.myeye.mainpage.personalcenter.feedback.view.FeedbackActivity;
import com.mobile.myeye.mainpage.personalcenter.personalsetting.menu.view.PersonalSettingActivity;
import com.mobile.myeye.manager.userinfo.UserInfoManager;
import com.mobile.myeye.manager.userinfo.XMUserInfoBean;
import com.mobile.myeye.service.PushService;
import com.mobile.myeye.view.sweetAlert.SweetAlertDialog;
import com.taba.cctvpro.R;
import com.ui.controls.ListSelectItem;

import app.device.PasswordManager;
import app.device2.DeviceManager;
import app.model.PositionHolder;
import app.util.PreferenceStore;

import push.PushManager;

import ui.dialog.LoadingDialog;

import util.DensityUtil;

import userinfo.UserInfoPresenter;

import usercontract.UserInfoCallback;
import usercontract.UserInfoView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves both as the click listener for every row and the button, and as the view that the
 * presenter calls back.
 */
public class PersonalCenterFragment extends BaseFragment implements View.OnClickListener, UserInfoView {
    private ListSelectItem aboutItem;
    private ListSelectItem feedbackItem;
    private ListSelectItem settingItem;
    private ListSelectItem receiveFileItem;
    private TextView usernameView;
    private Button logoutButton;
    private ImageView loginTypeIcon;
    private UserInfoCallback presenter;
    /**
     * Holds the subscription made in startLogout until handleLogout disposes it and sets it back
     * to null.
     */
    private io.reactivex.disposables.Disposable logoutDisposable;
    private Context context;
    private UserInfoManager userInfoManager;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container,
                                  Bundle savedInstanceState) {
        // Builds the views and wires listeners. initUserInfo must run here because onResume calls
        // userInfoManager without a null check.
        rootView = inflater.inflate(R.layout.fragment_personal_center, container, false);
        context = getContext();
        presenter = new UserInfoPresenter(this);
        aboutItem = (ListSelectItem) rootView.findViewById(R.id.lsi_my_about);
        aboutItem.setOnClickListener(this);
        aboutItem.setTitle(FunSDK.TS("About_XMEye"));
        feedbackItem = (ListSelectItem) rootView.findViewById(R.id.lsi_my_feedback);
        feedbackItem.setOnClickListener(this);
        feedbackItem.setTitle(FunSDK.TS("feedback_title"));
        settingItem = (ListSelectItem) rootView.findViewById(R.id.lsi_my_setting);
        settingItem.setOnClickListener(this);
        settingItem.setTitle(FunSDK.TS("Settings"));

        usernameView = (TextView) rootView.findViewById(R.id.tv_personal_center);
        loginTypeIcon = (ImageView) rootView.findViewById(R.id.personal_profile_photo);
        receiveFileItem = (ListSelectItem) rootView.findViewById(R.id.receive_file_manager);
        receiveFileItem.setOnClickListener(this);
        receiveFileItem.setTitle(FunSDK.TS("TR_Receive_File_Manager"));

        logoutButton = (Button) rootView.findViewById(R.id.btn_personal_setting_logout);
        logoutButton.setOnClickListener(this);
        logoutButton.setText(FunSDK.TS("Logout"));
        // Must come after receiveFileItem is looked up, because initUserInfo sets that row's
        // visibility.
        initUserInfo();
        updateLoginTypeIcon();
        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    public void showUserName(String verifyText) {
        // Called by the presenter; it overwrites whatever the user info listener wrote earlier.
        usernameView.setText(verifyText);
    }

    @Override
    public void onFailed() {

    }

    /**
     * Gets the shared manager from the application context and attaches a callback that fills the
     * name label. It also decides whether the received-file row is shown.
     */
    private void initUserInfo() {
        userInfoManager = UserInfoManager.getInstance(getActivity().getApplicationContext());
        userInfoManager.setOnUserInfoManagerListener(new UserInfoManager.OnUserInfoManagerListener() {
            @Override
            public void onGetUserInfoResult(XMUserInfoBean xmUserInfoBean) {
                try {
                    // A null bean or an empty username leaves both the label and DeviceManager's
                    // user info unchanged. Any exception in here is only printed.
                    if (xmUserInfoBean != null && !TextUtils.isEmpty(xmUserInfoBean.getUsername())) {
                        usernameView.setText(xmUserInfoBean.getUsername());
                        DeviceManager.getInstance().setUserInfo(xmUserInfoBean);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        //判断如果sdk版本>=29就显示，否则不显示
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q){
            //安卓10显示文件保存管理
            receiveFileItem.setVisibility(View.VISIBLE);
        }else {
            //安卓10以下隐藏文件保存管理
            receiveFileItem.setVisibility(View.GONE);
        }
    }


    private void showLogoutConfirm() {
        // Reads the pending download count from the private preferences file "test"; a missing
        // "Downloading" key counts as 0.
        final SharedPreferences sharedPreferences = getContext().getSharedPreferences("test", Activity.MODE_PRIVATE);
        //下载的个数
        int downloading = sharedPreferences.getInt("Downloading", 0);
        System.out.println("1downloading--->" + downloading);
        //判断有没有下载的文件，有的话就弹框提示
        if (downloading > 0) {
            new SweetAlertDialog(getContext()).setTitleText(FunSDK.TS("Logout")).setContentText(FunSDK.TS("Download_Logout"))
                    .setConfirmText(FunSDK.TS("OK")).setCancelText(FunSDK.TS("Cancel"))
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            //停止下载
                            stopDownLoadService();
                            //本地进行初始化
                            sharedPreferences.edit().clear().commit();
                            // Runs after every key in the "test" file has been cleared, not only
                            // "Downloading", so the next count also reads as 0.
                            logout();
                            sweetAlertDialog.dismiss();

                        }
                    })
                    .show();
        } else {
            //主动停止下载
            stopDownLoadService();
            logout();
        }
    }

    private void logout() {
        // Three paths: logged in with PushService running, logged in without it, or not logged in
        // at all. Only the last goes straight to startLogout.
        if (DeviceManager.getInstance().getConfigs().isLoggedIn()) {
            if (DensityUtil.isServiceRunning(attachedActivity.getApplicationContext(), PushService.class.getName())) {
                LoadingDialog.show(FunSDK.TS("TR_Unsubscribe"));
                ((MyEyeApplication) attachedActivity.getApplication()).setInForeground(true);
                Intent stopIntent = new Intent(attachedActivity.getApplicationContext(), PushService.class);
                // Nothing here continues the logout after stopping the service. It resumes only
                // when eventBusListener gets position 4 and calls unbindPush, while the loading
                // dialog stays up.
                attachedActivity.getApplicationContext().stopService(stopIntent);
            } else {
                LoadingDialog.show(FunSDK.TS("TR_Logout"));
                unbindPush();
            }
        } else {
            LoadingDialog.show(FunSDK.TS("TR_Logout"));
            startLogout();
        }
    }

    private void updateLoginTypeIcon() {
        // Any value without a case, including the 0 written by handleLogout, leaves whatever image
        // the view already shows.
        switch (DeviceManager.getInstance().getConfigs().getLoginType()) {
            case 1:
                loginTypeIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.my_cloud));
                break;
            case 6:
                loginTypeIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.my_facebook));
                break;
            case 3:
                loginTypeIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.my_wifi));
                break;
            case 2:
                loginTypeIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.my_local));
                break;
            case 4:
                loginTypeIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.my_wechat));
                break;
            default:
                break;
        }
    }

    private void stopDownLoadService() {
        try {
            ActivityManager activityManager = (ActivityManager) attachedActivity.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);//获取全部的service信息
            // Integer.MAX_VALUE asks for every running service, so the target cannot be cut off by
            // a limit.
            List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);//获取的数量

            for (ActivityManager.RunningServiceInfo service : services) {
                String className = service.service.getClassName();//便利的获取存在的service信息 存放在一个循环中，直到找到我们指定的为止
                // Matches the exact class name as text. Only the first match is stopped, then the
                // loop ends.
                if (className.equals("com.mobile.myeye.service.DownLoadService")) {
                    Intent intent = new Intent();
                    intent.setComponent(service.service);
                    try {
                        getContext().stopService(intent);//主动停止后台服务
                    } catch (Exception e) {
                        Log.d("apple", "stopDownLoadService失败");
                    }
                    break;
                }
            }
        } catch (Exception e) {
            // Any failure is only printed, so showLogoutConfirm still goes on to logout.
            e.printStackTrace();
        }
    }

    private void startLogout() {

        // Release the network SDK off the main thread, then finish logging out on the main thread
        logoutDisposable = io.reactivex.Observable.<Integer>create(emitter -> {
                    // Runs on an IO thread. It emits a single 0 and never completes, so the stream
                    // stays open until handleLogout disposes it. handleLogout ignores the emitted
                    // value.
                    FunSDK.MyUnInitNetSDK();
                    emitter.onNext(0);
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(integer -> handleLogout(integer));
    }


    private void handleLogout(Integer integer) throws Exception {
        // If the host activity is already finishing, the method returns before disposing or
        // clearing anything. The stored credentials and login flags then stay as they were.
        if (attachedActivity.isFinishing()) return;
        // Ends the never-completing stream from startLogout so it is not kept after this one
        // result.
        if (logoutDisposable != null && !logoutDisposable.isDisposed()) {
            logoutDisposable.dispose();
            logoutDisposable = null;
        }
        Log.e("lmy", "PersonalCenterFragment   dealWithLogoutAccount--->");
        LoadingDialog.dismiss();

        Intent intent = new Intent(getContext(), LoginPageActivity.class);
        // Marks the login page as opened from inside the app.
        intent.putExtra("LoginInSide", true);
        /*清除微信密码*/
        PasswordManager.getInstance(hostActivity).saveWechatPassword(hostActivity, "");
        /*离开时，清除数据库密码*/
        String user_name = PreferenceStore.getInstance(hostActivity).getString("user_username", "");
        // Looks up the stored account by the saved username, which defaults to "" when absent. If
        // no record matches, the database step is skipped and the rest still runs.
        NewUser user = NewUser.findByUserName(user_name);
        if (user != null) {
            // Stores the encrypted form of an empty string in place of the password, then persists
            // the record.
            user.password = PasswordManager.getInstance(hostActivity).encrypt("");
            user.save();
        }
        DeviceManager.getInstance().setPending(false);
        UserInfoManager.getInstance(getContext()).release();
        // The in-memory type and the "login_type" preference are both set to 0, so a later
        // updateLoginTypeIcon falls to its default branch.
        DeviceManager.getInstance().getConfigs().setLoginType(0);
        DeviceManager.getInstance().getConfigs().setLoggedIn(false);
        PreferenceStore.getInstance(getContext()).putInt("login_type", 0);
        DeviceManager.getInstance().clearUserInfo();

        // Finishing the host activity after starting the login page keeps Back from returning to
        // the logged-in screens.
        startActivity(intent);
        getActivity().finish();
    }

    private void unbindPush() {
        // A new PushManager is made on each call. startLogout runs only from the unlink callback's
        // onComplete.
        PushManager manager = new PushManager(null);
        manager.unlinkAllDevices(attachedActivity.getApplicationContext(), new PushManager.UnlinkCallback() {
            @Override
            public void onComplete() {
                startLogout();
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_personal_setting_logout:
                showLogoutConfirm();
                break;
            case R.id.lsi_my_about:
                intent = new Intent(getContext(), PersonalAboutActivity.class);
                startActivity(intent);
                break;
            case R.id.lsi_my_feedback:
                intent = new Intent(getContext(), FeedbackActivity.class);
                startActivity(intent);
                break;
            case R.id.lsi_my_setting:
                intent = new Intent(getContext(), PersonalSettingActivity.class);
                // Passes the name text as currently shown, which may still be the layout default
                // if no user info has arrived.
                intent.putExtra("userName", usernameView.getText());
                startActivity(intent);
                break;
            case R.id.receive_file_manager:
                intent = new Intent(attachedActivity, ReceiveFileActivity.class);
                // Tells the received-file screen which entry point opened it, using the value 1.
                intent.putExtra("receive_file_jump_from",1);
                startActivity(intent);
                break;
            default:
                break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the user info only when logged in. The result comes back through the listener
        // set in initUserInfo.
        if (DeviceManager.getInstance().getConfigs().isLoggedIn()) {
            userInfoManager.getUserInfo();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusListener(PositionHolder holder) {
        // 3: logout result, 4: push service destroyed
        if (holder.getPosition() == 3) {
            Log.e("lmy", "PersonalCenterFragment   eventBusListener--->LOGOUT_RESULT");
            // Re-enters logout, which checks the login state and the PushService state again
            // rather than assuming the earlier result.
            logout();
        } else if (holder.getPosition() == 4) {
            Log.e("lmy", "PersonalCenterFragment   eventBusListener--->DESTROY_SERVICE_OK_RESULT");
            // Goes straight to unlinking devices and then startLogout, skipping the service check
            // in logout.
            unbindPush();
        }
    }


}
