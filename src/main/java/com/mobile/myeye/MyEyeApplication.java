package com.mobile.myeye;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.WindowManager;

import com.activeandroid.ActiveAndroid;
import com.lib.FunSDK;
import com.lib.decoder.DecoderManaer;
import com.lib.sdk.struct.SInitParam;
import com.mobile.myeye.data.fisheye.FishEyeParamsCache;
import com.mobile.myeye.data.fisheye.SpecialFunction;
import com.taba.cctvpro.R;

import util.DensityUtil;
import config.ByteConverter;
import ui.dialog.InputDialog;
import app.storage.FileStorage;
import app.util.AppUtils;
import app.util.FileUtils2;
import app.util.PreferenceStore;

import java.io.File;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class MyEyeApplication extends Application {
    public static String configPath;
    public static String androidMediaPath;
    public static String cloudDataPath;
    public static String deviceDataPath;
    public static String logDirPath;
    public static String storagePath;
    public static String sdcardRootPath;
    public static String picturePath;
    public static String downloadPath;
    // 默认抓图存放路径
    public static String defaultImgSavePath;
    // 默认视频存放路径
    public static String defaultVideoSavePath;
    public static String xmeyeSubdir;
    // FunSDK.Init 的返回值
    public int sdkInitResult = -1;
    public boolean sdkInitialized;
    public static MyEyeApplication instance;
    public PreferenceStore preferences;
    public boolean inForeground;

    public ArrayMap<String, android.app.Activity> activityStack;

    public int activityCount = 0;
    public boolean activityStarted;

    //Activity的生命周期回调监听
    public Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityStarted(Activity activity) {
            // activityCount counts activities started but not yet stopped. activityStarted turns
            // false only when the last started activity stops.
            activityCount++;
            activityStarted = true;
            DensityUtil.applyDensity(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            DensityUtil.applyDensity(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            DensityUtil.applyDensity(activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            activityCount--;
            if (activityCount == 0) {
                activityStarted = false;
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            String name = activity.getClass().getSimpleName();
            if (activityStack != null && activityStack.get(name) == activity) {
                activityStack.remove(name);
            }
        }
    };

    /**
     * Finishes every registered activity, then uninitialises the SDK on a separate thread so the
     * caller does not wait. The map itself is left as it is.
     */
    public void exitApp() {
        for (Map.Entry<String, android.app.Activity> entry : activityStack.entrySet()) {
            Activity activity = entry.getValue();
            if (activity != null) {
                activity.finish();
            }
        }
        new Thread(new Runnable() {
            public void run() {
                FunSDK.MyUnInitNetSDK();
            }
        }).start();
    }

    public WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();

    /**
     * Deletes the storage and cloud data directories.
     */
    public static void clearTempFiles() {
        FileUtils2.deleteFile(new File(storagePath));
        FileUtils2.deleteFile(new File(cloudDataPath));
    }

    /**
     * Formats the combined size of the storage and cloud data directories.
     *
     * @return ret
     */
    public static String getStorageKey() {
        return FileUtils2.formatSize(FileUtils2.getSize(storagePath) + FileUtils2.getSize(cloudDataPath), 0);
    }

    public static MyEyeApplication getInstance() {
        return instance;
    }

    public WindowManager.LayoutParams getWindowParams() {
        return windowParams;
    }

    //获取图片保存地址
    public String getImgSavePath() {
        String mstr = getSharedPreferences("my_pref", MODE_PRIVATE)
                .getString("img_save_path", null);
        if (mstr == null) {
            mstr = defaultImgSavePath;
        }
        return mstr;
    }

    //获取视频保存地址
    public String getVideoSavePath() {
        String mstr = getSharedPreferences("my_pref", MODE_PRIVATE)
                .getString("video_save_path", null);
        if (mstr == null) {
            mstr = defaultVideoSavePath;
        }
        return mstr;
    }

    /**
     * 获取程序version name
     *
     * @return 版本名称
     */
    public String getAppVersionName() {
        // Returns an empty string if the package lookup fails.
        String versionName = "";
        PackageManager pm = this.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
            versionName = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public final void initSdkAttributes() {
        FunSDK.SetFunStrAttr(3, deviceDataPath);
        FunSDK.SetFunStrAttr(2, FileStorage.getInstance(this).getConfigPath());
        FunSDK.SetFunStrAttr(9, FileStorage.getInstance(this).getSdkLogDir());
        FunSDK.SetFunStrAttr(10, FileStorage.getInstance(this).getPasswordPath());

        FunSDK.SetFunIntAttr(22, 1);

        /**
         *  设置设备返回的默认验证码格式
         */
        new Thread(new Runnable() {
            @Override
            public void run() {
                FunSDK.SysInitVerificationCodeSize("6");
            }
        }).start();

        /**
         *   开启log设置
         */
        PreferenceStore store = PreferenceStore.getInstance(this);
        int logUi = store.getInt("logging_ui", 1);
        int logFile = store.getInt("logging_file", 2);
        int logNet = store.getInt("logging_net", 0);
        String logServer = store.getString("logging_server", "203.0.113.10");
        int logPort = store.getInt("logging_port", 9911);
        // The log file is logDirPath + "/logging.log", so logDirPath must already be set;
        // copyMediaPathToAndroidPath sets it before calling this method.
        FunSDK.LogInit(0, logServer, logPort, logDirPath + "/logging" + ".log", 2);
    }

    public void applyLanguageSetting() {
        AppUtils.setLanguage(
                this,
                preferences.getInt("is_language_auto", 0),
                true);
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Same setting as applyLanguageSetting, reapplied on every configuration change with false
        // as the last argument instead of true.
        AppUtils.setLanguage(
                this,
                preferences.getInt("is_language_auto", 0),
                false);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // When DensityUtil.canInit refuses, nothing below runs. The SDK is not initialised, and
        // instance, activityStack and preferences all stay null.
        if (!DensityUtil.canInit(this)) {
            return;
        }

        //初识化应用
        ActiveAndroid.initialize(this);

        registerActivityLifecycleCallbacks(lifecycleCallbacks);

        activityStack = new ArrayMap<>();

        initSdk();
        preferences = PreferenceStore.getInstance(this);
        applyLanguageSetting();

        // 适配SDK修改弹出框
        InputDialog.setLayoutOverride(R.layout.dlg_pass_err);

        // instance is published only after SDK and path setup, so getInstance returns null before
        // this point.
        instance = this;
        xmeyeSubdir = "/xmeye" + "/";

        DecoderManaer.SetEnableHDec(PreferenceStore.getInstance(this).getBoolean("device_decoding_type", false));
        FunSDK.SetApplication(this);
    }

    /**
     * Fills every static path from FileStorage. Each field takes the directory its getter names,
     * not its own name. configPath holds the push download dir, deviceDataPath the upgrade dir and
     * picturePath the database file path.
     */
    public void copyMediaPathToAndroidPath() {
        System.out.println("copyMediaPathToAndroidPath");

        defaultImgSavePath = FileStorage.getInstance(this).getSnapshotDir();
        defaultVideoSavePath = FileStorage.getInstance(this).getVideoRecordDir();

        storagePath = FileStorage.getInstance(this).getTempImagesDir();
        androidMediaPath = FileStorage.getInstance(this).getTempCaptureDir();
        cloudDataPath = FileStorage.getInstance(this).getPushImageDir();
        configPath = FileStorage.getInstance(this).getPushDownloadDir();
        deviceDataPath = FileStorage.getInstance(this).getUpgradeDir();
        logDirPath = FileStorage.getInstance(this).getLogDir();

        sdcardRootPath = FileStorage.getInstance(this).getTempCaptureDir();
        picturePath = FileStorage.getInstance(this).getDbFilePath();
        downloadPath = FileStorage.getInstance(this).getReceiveFilesDir();

        FileStorage.getInstance(this).ensureDirs();

        FileStorage.getInstance(this).restorePassword(this);
        FileStorage.getInstance(this).backupDb(this);

        /**
         * 初始化鱼眼数据文件
         */
        FishEyeParamsCache.getInstance().init(FileStorage.getInstance(this).getFeJsonPath(), this.getAppVersionName());
        SpecialFunction.getInstance().init(this);

        // Kept last because it hands deviceDataPath and logDirPath, both set above, to the SDK.
        initSdkAttributes();
    }

    /**
     * Runs once; later calls return at once. The flag is set only at the very end, after the paths
     * are copied. sdkInitResult is stored but does not stop the steps that follow.
     */
    public void initSdk() {
        if (sdkInitialized) {
            return;
        }
        SInitParam initParam = new SInitParam();
        initParam.st_0_nAppType = 6;
        ByteConverter.setString(initParam.st_1_nSource, "xmshop");

        // The SDK gets the default locale's language as it is at init. Since initSdk runs once, a
        // later locale change is not sent.
        String lang = Locale.getDefault().getLanguage();
        ByteConverter.setString(initParam.st_2_language, lang);

        sdkInitResult = FunSDK.Init(0, ByteConverter.toBytes(initParam));

        try {
            ApplicationInfo appInfo = this.getPackageManager()
                    .getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA);
            // A missing APP_MOVECARD entry reads as 0 through Bundle.getInt.
            String app_uuid = appInfo.metaData.getString("APP_UUID");
            String app_key = appInfo.metaData.getString("APP_KEY");
            String app_secret = appInfo.metaData.getString("APP_SECRET");
            int app_movecard = appInfo.metaData.getInt("APP_MOVECARD");

            FunSDK.XMCloundPlatformInit(app_uuid, app_key, app_secret, app_movecard);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        FunSDK.SysSetServerIPPort("MI_SERVER", "https://media-server.example", 443);

        // Encryption is on when the preference was never written, and both calls always get the
        // same value.
        if (PreferenceStore.getInstance(this).getBoolean("encrypt_enable", true)) {
            // 设置使能p2p加密
            FunSDK.SetP2PDataEncryptEnable(1);
            FunSDK.SetFunIntAttr(26, 1);
        } else {
            FunSDK.SetP2PDataEncryptEnable(0);
            FunSDK.SetFunIntAttr(26, 0);
        }


        copyMediaPathToAndroidPath();
        sdkInitialized = true;
    }

    public boolean isActivityOpen(Class<?> activityClass) {
        if (activityStack != null) {
            return activityStack.containsKey(activityClass.getSimpleName());
        }
        return false;
    }

    /**
     * Keyed by simple class name. Registering another instance of the same class replaces the
     * earlier entry, so exitApp and finishOtherActivities reach only the latest one.
     */
    public void registerActivity(Activity activity) {
        if (activityStack == null) {
            activityStack = new ArrayMap<>();
        }
        activityStack.put(activity.getClass().getSimpleName(), activity);
    }

    public boolean isInForeground() {
        return inForeground;
    }

    public void setInForeground(boolean foreground) {
        this.inForeground = foreground;
    }

    /**
     * Finishes every registered activity except the one named className, then empties the whole
     * map, kept entry included. isActivityOpen then reports false for that class until it
     * registers again.
     */
    public void finishOtherActivities(String className) {
        Set<String> details = activityStack.keySet();
        for (String name : details) {
            if (!name.equals(className)) {
                activityStack.get(name).finish();
            }
        }
        activityStack.clear();
    }

}
