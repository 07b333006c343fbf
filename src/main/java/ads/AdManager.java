/*
 * Holds per-ad-type settings and an AdApi service built with Retrofit, plus static helpers for a
 * stored flag that decides whether Google ads may show. The three static flag methods share one
 * preference key. When that key is unset, VIP users default to no ads and everyone else to ads. A
 * caller that posts dismissRunnable on handler can withdraw it with cancelPendingTimeout.
 */
package ads;

import android.content.Context;
import android.os.Handler;

import com.mobile.myeye.manager.userinfo.UserInfoManager;

import app.util.AppConfig;
import app.util.PreferenceStore;

import api.AdApi;

import retrofit2.Retrofit;

public class AdManager {
    public String bootAdKey = "Boot_AD_V2";
    public String interstitialAdKey = "Interstitial_AD_V2";
    public String appKey;
    public AdType type;
    public Context context;
    public AdApi adService;
    public Handler handler;
    public Runnable dismissRunnable;

    public enum AdType {
        BOOT,
        INTERSTITAL,
    }

    public AdManager(Context context, AdType type) {
        this.type = type;
        this.context = context;
        this.appKey = AppConfig.getString(context, "APP_KEY");
        // If building Retrofit throws, the exception is only printed and adService stays null, so
        // callers have to allow for a null service.
        try {
            Retrofit retrofit = new Retrofit.Builder().baseUrl("https://app.cloud.example/").build();
            this.adService = retrofit.create(AdApi.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static boolean isGoogleAdShown(Context context) {
        if (context == null) {
            return false;
        }
        boolean isVip = UserInfoManager.isVip(context);
        // With no stored value the result follows VIP status: a VIP gets false and anyone else
        // gets true. A stored value, even false for a non-VIP, overrides that default.
        return PreferenceStore.getInstance(context).getBoolean("Google_Ad_Show", isVip != true);
    }

    public static void clearGoogleAdShow(Context context) {
        if (context != null) {
            // Removing the key, rather than writing false, lets isGoogleAdShown fall back to the
            // VIP-based default again.
            PreferenceStore.getInstance(context).remove("Google_Ad_Show");
        }
    }

    public static void setGoogleAdShow(Context context, boolean isShow) {
        if (context != null) {
            PreferenceStore.getInstance(context).putBoolean("Google_Ad_Show", isShow);
        }
    }

    public void cancelPendingTimeout() {
        try {
            if (handler != null && dismissRunnable != null) {
                handler.removeCallbacks(dismissRunnable);
            }
            // Both references are cleared, so a repeated call does nothing and the runnable is no
            // longer held here.
            handler = null;
            dismissRunnable = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
