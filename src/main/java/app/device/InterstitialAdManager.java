package app.device;

import android.app.Activity;
import android.text.TextUtils;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import app.util.AppConfig;

/**
 * Loads one Google interstitial ad (unit id from the meta-data GOOGLE_UNIT_INTERSTITIAL_ID) and
 * shows it on request. The listener hears the load result and the closing of the ad; a failed
 * load or show is reported through onAdReward with the error code.
 */
public class InterstitialAdManager {

    public interface AdEventListener {
        void onAdReward(int errorCode);

        void onAdClosed();

        void onAdLoaded();
    }

    public Activity activity;
    public AdEventListener listener;
    public InterstitialAd interstitialAd;

    public InterstitialAdManager(Activity activity) {
        this.activity = activity;
    }

    public void setListener(AdEventListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        String adUnitId = AppConfig.getString(activity, "GOOGLE_UNIT_INTERSTITIAL_ID");
        if (TextUtils.isEmpty(adUnitId)) {
            if (listener != null) {
                listener.onAdReward(AdRequest.ERROR_CODE_INVALID_REQUEST);
            }
            return;
        }
        InterstitialAd.load(activity, adUnitId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
                ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        interstitialAd = null;
                        if (listener != null) {
                            listener.onAdClosed();
                        }
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError error) {
                        interstitialAd = null;
                        if (listener != null) {
                            listener.onAdReward(error.getCode());
                        }
                    }
                });
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                interstitialAd = null;
                if (listener != null) {
                    listener.onAdReward(error.getCode());
                }
            }
        });
    }

    /** Shows the loaded ad; does nothing when none is loaded or the activity is gone. */
    public void show() {
        if (interstitialAd != null && activity != null && !activity.isFinishing()) {
            interstitialAd.show(activity);
        }
    }
}
