/*
 * Entry screen that decides where a launch goes. If the privacy terms are not agreed it goes
 * straight to login; otherwise handleLaunchIntent may consume the intent (a duplicate launcher
 * start, a hidden start, a received file, or a push alarm while the main page is open), and the
 * screen finishes. Otherwise init either moves to login after 500 ms or shows an ad through the
 * presenter and starts a countdown. The presenter reports back through onCountdown and onNavigate,
 * and the shouldNavigate flags let the move to login wait until the screen is visible again.
 * goToLogin always ends the screen, and onDestroy releases the presenter and uploads playback
 * statistics.
 */
package com.mobile.myeye.activity.welcome.view;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.blankj.utilcode.util.MetaDataUtils;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.activity.LoginPageActivity;
import com.mobile.myeye.activity.ReceiveFileActivity;
import com.mobile.myeye.mainpage.menu.view.MainPageActivity;
import com.mobile.myeye.push.entity.PushMsgBean;
import com.taba.cctvpro.R;

import app.base.BaseActivity;
import app.device2.DeviceManager;
import app.splash.WelcomePagePresenter;
import app.status.DeviceStatusManager;
import app.util.PreferenceStore;
import app.util.PrivacyUtils;
import app.util.SignatureGenerator;
import util.StringUtils2;
import ads.AdManager;
import app.splash.contract.PermissionHelper;
import app.splash.contract.WelcomeView;
import analytics.Analytics;
import permission.PermissionGrantChecker;
import util.DensityUtil;
import org.greenrobot.eventbus.EventBus;

/*
	ClassName WelcomeActivity
*/

public class WelcomeActivity extends BaseActivity implements WelcomeView {

    /******* CONFIGURATION ***********************************************/

    public static int splashDelaySeconds = 5;

    /**
     * Created in initData and released and cleared in onDestroy.
     */
    public PermissionHelper presenter;

    /**
     * Copied from splashDelaySeconds when the instance is built, so later changes to the static
     * value affect only new instances.
     */
    public int countdown = splashDelaySeconds;

    public boolean paused = false;
    public boolean adRequested = false;
    public boolean adFinished = false;
    /**
     * onResume sets it to true after its check and onPause resets it to false, so it is true while
     * the screen is in front. onCountdown sets it to true while paused, and the next onResume then
     * goes to login.
     */
    public boolean shouldNavigateOnResume = false;
    /**
     * Set by onNavigate so that a return through onRestart still reaches login.
     */
    public boolean shouldNavigateOnRestart;

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

    @Override
    public void initData(Bundle bundle) {
        setContentView(R.layout.welcome_page);
        // The presenter exists even on the early return below, so onDestroy always has one to
        // release.
        presenter = new WelcomePagePresenter(this);

        if (!PrivacyUtils.isPrivacyAgreed(WelcomeActivity.this)) {
            goToLogin();
            return;
        }

        // A true result means the intent was fully handled, so the normal startup is skipped.
        if (!handleLaunchIntent()) {
            init();
        } else {
            finish();
        }
    }

    /*
            Processes the launch intent
         */
    public final boolean handleLaunchIntent() {

        Intent intent = getIntent();
        if (null != intent) {
            String action = intent.getAction();
            // When this is not the task root and the intent is a plain launcher start, the app is
            // already running and this extra instance just closes.
            if (!isTaskRoot()) {
                if (intent.hasCategory("android.intent.category.LAUNCHER") && "android.intent.action.MAIN".equals(action)) {
                    finish();
                    return true;
                }

                return handleIntent(intent);
            } else {
                // A false "isShowAPP" extra closes the screen without showing anything.
                boolean isShowApp = intent.getBooleanExtra("isShowAPP", true);
                if (isShowApp) {
                    return handleIntent(intent);
                } else {
                    finish();
                    return true;
                }
            }
        }

        return false;
    }

    public final void init() {
        // The ad path needs all three conditions; failing any of them leads to login after 500 ms.
        if (AdManager.isGoogleAdShown(WelcomeActivity.this) && DensityUtil.isSupported(WelcomeActivity.this) && !PreferenceStore.getInstance(WelcomeActivity.this).getBoolean("change_language", false)) {
            if (PermissionGrantChecker.isGranted(this)) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        WelcomeActivity.this.goToLogin();
                    }
                }, 500);
            } else {

                // The screen dimensions go to the presenter; when no ad is shown, the screen falls
                // back to the delayed login.
                if (presenter.showAdIfReady(displayWidth, displayHeight)) {
                    presenter.startCountdown();
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            WelcomeActivity.this.goToLogin();
                        }
                    }, 500);
                }
            }
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    WelcomeActivity.this.goToLogin();
                }
            }, 500);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cleared after release so a later call cannot use a released presenter.
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }

        // Statistics are uploaded only when the application flags the SDK as initialized.
        if (MyEyeApplication.getInstance().sdkInitialized) {
            reportStatistics();
        }
    }

    @Override
    public void onViewClick(int viewId) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home are consumed here so the splash cannot be closed with them; other keys get
        // the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_HOME:
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onPause() {
        Log.e("lmyy", "onPause ");

        paused = true;
        super.onPause();
        shouldNavigateOnResume = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        if (shouldNavigateOnRestart) {
            goToLogin();
        }
    }

    @Override
    public void onResume() {
        Log.e("lmyy", "onResume ");

        super.onResume();
        if (shouldNavigateOnResume) {
            goToLogin();
        }
        shouldNavigateOnResume = true;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onCountdown(int seconds) {
        // Acts only when the countdown reaches zero or below. For example, at 0 while in front it
        // goes to login at once; at 0 while paused it waits for the next onResume.
        if (seconds > 0)
            return;

        if (shouldNavigateOnResume) {
            goToLogin();
        } else {
            shouldNavigateOnResume = true;
        }

    }

    @Override
    public void onNavigate() {
        shouldNavigateOnRestart = true;
        goToLogin();
    }

    /**
     * ProcessIntent, parse alarm information
     */
    public final boolean handleIntent(Intent intent) {
        String action = intent.getAction();
        // When the main page is open, the alarm is forwarded and the screen closes. Otherwise the
        // alarm is stored in DeviceManager and false is returned, so normal startup continues.
        if ("xm.intent.action.Push".equals(action)) {
            if (((MyEyeApplication) WelcomeActivity.this.getApplication()).isActivityOpen(MainPageActivity.class)) {
                postPushAlarm(intent);
                finish();
                return true;
            }
            String alarmSn = intent.getStringExtra("alarmSn");
            String alarmID = intent.getStringExtra("alarmId");
            String alarmEvent = intent.getStringExtra("alarmEvent");
            String alarmTime = intent.getStringExtra("alarmTime");
            PushMsgBean mPushBean = new PushMsgBean();
            mPushBean.setSn(alarmSn);
            mPushBean.setAlarmID(alarmID);
            mPushBean.setAlarmEvent(alarmEvent);
            mPushBean.setAlarmTime(alarmTime);
            DeviceManager.getInstance().setPushMsg(mPushBean);
        }
        // Opened through a URI: a received file or a push link
        else if (Intent.ACTION_VIEW.equals(action)) {
            Uri dataUri = intent.getData();
            if (dataUri != null) {
                String scheme = intent.getScheme();
                // content: and file: URIs are passed on, wrapped in the original intent, to the
                // file-receiving screen.
                if (!StringUtils2.isEmpty(scheme) && (
                        ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(scheme) ||
                                ContentResolver.SCHEME_FILE.equalsIgnoreCase(scheme))) {
                    Intent mIntent = new Intent(WelcomeActivity.this, ReceiveFileActivity.class);
                    mIntent.putExtra("receive_file_intent", intent);
                    startActivity(mIntent);
                    return true;
                }

                boolean ret = ((MyEyeApplication) WelcomeActivity.this.getApplication()).isActivityOpen(MainPageActivity.class);
                String pushAction = dataUri.getQueryParameter("action");
                // A VIEW URI whose "action" query parameter is the push action is handled like the
                // push intent above, with fields read from query parameters instead of extras.
                if ("xm.intent.action.Push".equals(pushAction)) {
                    if (ret) {
                        postAlarmUri(dataUri);
                        finish();
                        return true;
                    }
                    String alarmSn = dataUri.getQueryParameter("alarmSn");
                    String alarmID = dataUri.getQueryParameter("alarmId");
                    String alarmEvent = dataUri.getQueryParameter("alarmEvent");
                    String alarmTime = dataUri.getQueryParameter("alarmTime");
                    PushMsgBean mPushBean = new PushMsgBean();
                    mPushBean.setSn(alarmSn);
                    mPushBean.setAlarmID(alarmID);
                    mPushBean.setAlarmEvent(alarmEvent);
                    mPushBean.setAlarmTime(alarmTime);
                    DeviceManager.getInstance().setPushMsg(mPushBean);
                }

            }
        } else if (Intent.ACTION_SEND == intent.getAction()) {
            String type = intent.getType();
            if (type != null) {
                Intent mIntent = new Intent(WelcomeActivity.this, ReceiveFileActivity.class);
                mIntent.putExtra("receive_file_intent", intent);
                startActivity(mIntent);
                return true;
            }
        }

        return false;
    }

    /**
     * Posts the alarm carried by the intent after a delay
     */
    public final void postPushAlarm(final Intent intent) {
        // After a 1000 ms delay the alarm is posted on the default EventBus, and only when
        // "alarmSn" is present.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                String sn = intent.getStringExtra("alarmSn");
                if (sn != null) {
                    String alarmId = intent.getStringExtra("alarmId");
                    String alarmEvent = intent.getStringExtra("alarmEvent");
                    String alarmTime = intent.getStringExtra("alarmTime");
                    PushMsgBean params = new PushMsgBean();
                    params.setSn(sn);
                    params.setAlarmID(alarmId);
                    params.setAlarmEvent(alarmEvent);
                    params.setAlarmTime(alarmTime);
                    EventBus.getDefault().post(params);
                }
            }
        }, 1000);
    }

    /**
     * Same as postPushAlarm, but it reads the fields from the URI query and does nothing for a
     * null URI.
     */
    public final void postAlarmUri(final Uri uri) {
        if (null == uri) {
            return;
        }

        new Handler().postDelayed(() -> {
            String sn = uri.getQueryParameter("alarmSn");
            if (sn != null) {
                String alarmId = uri.getQueryParameter("alarmId");
                String alarmEvent = uri.getQueryParameter("alarmEvent");
                String alarmTime = uri.getQueryParameter("alarmTime");
                PushMsgBean params = new PushMsgBean();
                params.setSn(sn);
                params.setAlarmID(alarmId);
                params.setAlarmEvent(alarmEvent);
                params.setAlarmTime(alarmTime);
                EventBus.getDefault().post(params);
            }
        }, 1000);
    }

    public final void goToLogin() {
        // Sets status 1 before navigating; the screen always finishes afterwards.
        DeviceStatusManager.getInstance().setStatus(1);
        // When the stored flag is false the login page gets "is_aoto_login" as true in its extras;
        // when the flag is true it opens with no extras.
        if (!PreferenceStore.getInstance(WelcomeActivity.this).getBoolean("is_aoto_login", false)) {
            Bundle nBundle = new Bundle();
            nBundle.putBoolean("is_aoto_login", true);
            openActivityWithExtras(LoginPageActivity.class, nBundle);
        } else {
            openActivity(LoginPageActivity.class);
        }
        finish();
    }

    public final void reportStatistics() {

        try {
            long time = System.currentTimeMillis();
            // The signature combines the app metadata values with the current time as text;
            // "APP_MOVECARD" is parsed as an int, and any failure here is caught below.
            String sign = SignatureGenerator.generate(MetaDataUtils.getMetaDataInApp("APP_UUID"), MetaDataUtils.getMetaDataInApp("APP_KEY"), MetaDataUtils.getMetaDataInApp("APP_SECRET"), time + "", Integer.parseInt(MetaDataUtils.getMetaDataInApp("APP_MOVECARD")));
            Analytics.upload(sign,
                    time,
                    DeviceManager.getInstance().getUserId(),
                    FunSDK.GetVideoPlayStatistics(),
                    () -> deleteVideoPlayStatistics());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void deleteVideoPlayStatistics() {
        FunSDK.DelVideoPlayStatistics();
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
