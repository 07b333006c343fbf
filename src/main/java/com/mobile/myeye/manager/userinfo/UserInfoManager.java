/*
 * Keeps one shared manager that fetches the logged-in account's profile through FunSDK and reacts
 * to the reply. getUserInfo first hands any cached bean to the listener, then
 * getUserInfoFromServer sends SysGetUerInfo with credentials chosen by login type. The answer
 * arrives later in OnFunSDKResult as message 5049; a JSON body with code 2000 is parsed into
 * XMUserInfoBean and cached, then used to store the VIP flag and possibly reset ad state, to
 * possibly prompt a password change, and finally passed to the listener. release unregisters from
 * FunSDK and drops the singleton, so the next getInstance builds a fresh manager.
 */
package com.mobile.myeye.manager.userinfo;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.mobile.myeye.activity.ModifyUserPwdActivity;

import ads.AdManager;

import app.device.PasswordManager;

import app.device2.DeviceManager;

import app.dialog.MessageDialogs;

import util.StringUtils2;

import util.DensityUtil;
import app.util.PreferenceStore;

public class UserInfoManager implements IFunSDKResult {

    /**
     * Kept for the singleton's lifetime and set to null by release; dealWithNeedModifyPwd returns
     * early and setVip and isVip do nothing when it is null.
     */
    private Context context;
    private static UserInfoManager instance;
    /**
     * Handle returned by FunSDK.GetId; it identifies this object as the receiver of SysGetUerInfo
     * replies and is passed to UnRegUser in release.
     */
    private int userId;
    private XMUserInfoBean xmUserInfoBean;
    /**
     * Set true when the user confirms the password prompt, which blocks further prompts until
     * release resets it.
     */
    private boolean hasShowinit;
    private OnUserInfoManagerListener listener;
    //需要修改用户密码的时间,半年
    private static final long NEED_HINT_MODIFY_USER_PWD_TIME = 15768000L;


    /**
     * Registering with FunSDK here is what routes the 5049 replies to OnFunSDKResult on this
     * instance.
     */
    private UserInfoManager(Context context) {
        this.context = context;
        userId = FunSDK.GetId(userId, this);
    }

    public interface OnUserInfoManagerListener {
        void onGetUserInfoResult(XMUserInfoBean xmUserInfoBean);
    }

    /**
     * Only the first caller's context is stored; contexts passed to later calls are ignored until
     * release clears the instance.
     */
    public static synchronized UserInfoManager getInstance(Context context) {
        if (instance == null) {
            instance = new UserInfoManager(context);
        }
        return instance;
    }

    /**
     * A refresh is requested even when a cached bean exists, so the listener can be called twice:
     * once now with the cached data and again when the reply arrives.
     */
    public void getUserInfo() {
        if (xmUserInfoBean != null) {
            if (listener != null) {
                listener.onGetUserInfoResult(xmUserInfoBean);
            }
        }
        getUserInfoFromServer();
    }

    /**
     * Does nothing when not logged in. Login type 1 sends the stored account name and password;
     * any other type sends the WeChat-stored pair, and a missing name is sent as "".
     */
    public void getUserInfoFromServer() {
        if (DeviceManager.getInstance().getConfigs().isLoggedIn()) {
            String username = "";
            String pwd = "";
            if (DeviceManager.getInstance().getConfigs().getType() == 1) {
                username = PreferenceStore.getInstance(context).getString("user_username", "");
                pwd = PasswordManager.getInstance(context).getUserPassword(context);
            } else {
                username = PreferenceStore.getInstance(context).getString("user_name_wechat", "");
                pwd = PasswordManager.getInstance(context).getWechatPassword(context);
            }

            FunSDK.SysGetUerInfo(userId, username, pwd, 0);
        }
    }

    @Override
    public int OnFunSDKResult(Message message, MsgContent msgContent) {
        // Only messages with what 5049 are handled; all others fall through, and 0 is returned in
        // every case.
        if (message.what == 5049) {
            if (!StringUtils2.isEmpty(msgContent.str)) {
                try {
                    JSONObject object = JSON.parseObject(msgContent.str);
                    if (object != null) {
                        // A reply without code 2000 is ignored and the cached bean keeps its old
                        // value; a code that is present but null fails on unboxing and ends in the
                        // catch below.
                        if (object.containsKey("code") && object.getInteger("code") == 2000) {
                            // The cache is replaced before the side effects and the callback run,
                            // so a later getUserInfo already returns this bean.
                            xmUserInfoBean = JSON.parseObject(object.getString("data"), XMUserInfoBean.class);
                            dealWithNotVipAdShow(xmUserInfoBean);
                            // The password-age prompt is only considered for login type 1.
                            if (DeviceManager.getInstance().getConfigs().getType() == 1) {
                                dealWithNeedModifyPwd(xmUserInfoBean);
                            }

                            if (listener != null) {
                                listener.onGetUserInfoResult(xmUserInfoBean);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any parse or handling failure is only printed; the listener is not called
                    // and the cache is left as it was.
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }

    /**
     * Tests for the substring anywhere in the name, not only as a prefix; a null userName throws
     * NullPointerException.
     */
    public static boolean isOtherAccount(String userName) {
        return userName.contains("wx_IOS_") || userName.contains("wx_Android_") || userName.contains("gg_Android_")
                || userName.contains("gg_IOS_") || userName.contains("fb_Android_") || userName.contains("fb_IOS_")
                || userName.contains("line_Android_") || userName.contains("line_IOS_");
    }

    /**
     * Clears every field and the static instance, so the next getInstance registers a new FunSDK
     * id; UnRegUser is skipped when userId is 0.
     */
    public void release() {
        xmUserInfoBean = null;
        if (userId != 0) {
            FunSDK.UnRegUser(userId);
        }
        hasShowinit = false;
        context = null;
        instance = null;
        listener = null;
    }

    /**
     * Shows a delayed confirm/cancel dialog when the password is old enough and the user has not
     * dismissed the prompt for this app version. The dismissal is stored under a preference key
     * made from a fixed prefix plus the userName value read below.
     */
    private void dealWithNeedModifyPwd(XMUserInfoBean bean) {
        if (context == null) {
            return;
        }
        // 当升级到新版本再显示提示用户修改
        String userName = FunSDK.GetFunStrAttr(12);
        String SHOW_NEED_HINT_MODIFY_USER_PWD_VERSION = "need_hint_modify_user_pwd_version" + userName;
        String lastVersion = PreferenceStore.getInstance(context).getString(SHOW_NEED_HINT_MODIFY_USER_PWD_VERSION, null);
        String curretVersion = DensityUtil.getAppVersionName(context);
        // A null stored version differs from any current version, so the first run for a user can
        // prompt.
        boolean isChange = !StringUtils2.isEquals(lastVersion, curretVersion);
        if (bean != null && isChange && !hasShowinit) {
            long passUpdateTime = bean.getPassUpdateTime();
            // passUpdateTime is compared as seconds since the epoch, and 15768000 s is 182.5 days.
            // Example: passUpdateTime 1,000,000,000 and now 1,015,768,000 s give exactly
            // 15,768,000, so the prompt is shown. A value of 0 or less never prompts.
            if (passUpdateTime > 0 && (((System.currentTimeMillis() / 1000) - passUpdateTime) >= NEED_HINT_MODIFY_USER_PWD_TIME)) {
                // Posts the dialog 1000 ms later on the calling thread's looper.
                new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MessageDialogs.showConfirmCancelDialogWithFlag(context, FunSDK.TS("TR_Need_Modify_User_Pwd_Tips"),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Confirm stores no version, so the prompt can come back
                                        // after release or a restart once hasShowinit is false
                                        // again.
                                        hasShowinit = true;
                                        context.startActivity(new Intent(context, ModifyUserPwdActivity.class));
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Cancel records the current version, which suppresses the
                                        // prompt for this user until the app version changes.
                                        PreferenceStore.getInstance(context).putString(SHOW_NEED_HINT_MODIFY_USER_PWD_VERSION, curretVersion);
                                    }
                                }, false);
                    }
                }, 1000);
            }
        }
    }

    /**
     * Stores the VIP flag on every successful reply. For non-VIP users it clears the ad display
     * state once per app version and then records that version; VIP users record nothing, so
     * losing membership triggers the clear on the next reply.
     */
    private void dealWithNotVipAdShow(XMUserInfoBean bean) {
        if (bean != null) {
            XMUserInfoBean.AuthorizesBean authorizes = bean.getAuthorizes();
            if (authorizes != null) {
                // For example, member 0 means not VIP and member 3 means VIP.
                boolean isVip = authorizes.getMember() > 0;
                setVip(context, isVip);
                String KEY_LOCAL_AD_IS_SHOW_START_APP_VERSION = "is_show_start_ad_app_version";
                String lastVersion = PreferenceStore.getInstance(context).getString(KEY_LOCAL_AD_IS_SHOW_START_APP_VERSION, "");
                String currentVersion = DensityUtil.getAppVersionName(context);
                if (!isVip && !StringUtils2.isEquals(lastVersion, currentVersion)) {
                    AdManager.clearGoogleAdShow(context);
                    PreferenceStore.getInstance(context).putString(KEY_LOCAL_AD_IS_SHOW_START_APP_VERSION, currentVersion);
                }
            }
        }
    }

    /**
     * @return true-已经付费用户 false-未付费用户
     */
    public static boolean isVip(Context context) {
        // Returns false for a null context or before any reply has stored the flag.
        if (context == null) {
            return false;
        }
        String KEY_LOCAL_VIP_STATE = "vip_state";
        boolean isVip = PreferenceStore.getInstance(context).getBoolean(KEY_LOCAL_VIP_STATE, false);
        return isVip;
    }

    /**
     * Writes the same "vip_state" key that isVip reads; the key text appears in both methods, so
     * both must change together.
     */
    public static void setVip(Context context, boolean isVip) {
        if (context == null) {
            return;
        }
        String KEY_LOCAL_VIP_STATE = "vip_state";
        PreferenceStore.getInstance(context).putBoolean(KEY_LOCAL_VIP_STATE, isVip);
    }

    /**
     * A single slot: a new listener replaces the previous one, and null stops callbacks. It is
     * called both synchronously from getUserInfo and later from OnFunSDKResult.
     */
    public void setOnUserInfoManagerListener(OnUserInfoManagerListener listener) {
        this.listener = listener;
    }
}
