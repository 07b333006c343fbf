/*
 * Builds an AdMob anchored adaptive banner sized to its container, places it there and forwards
 * its ad events to an optional BannerAdListener. postLoadBanner defers loadBanner through the
 * container's message queue, so the container is more likely to have a measured width. If the
 * width is still zero, getAdSize falls back to the window width. isBannerAllowed combines a
 * density check, the stored ad flag from AdManager and the device locale. pause, resume and
 * destroy act on the AdView created by the most recent load.
 */
package ads;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowMetrics;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import app.util.AppConfig;
import util.StringUtils2;

import analytics.Analytics;

import util.DensityUtil;

import java.util.Locale;

public class BannerAd {

    public Activity activity;
    public AdView adView;
    /**
     * Makes sure event_banner_end is logged at most once per loaded banner. loadBanner resets it
     * for each new banner.
     */
    public boolean endEventSent = false;

    public BannerAd(Activity activity) {
        this.activity = activity;
    }

    public final AdSize getAdSize(View view) {
        Rect bounds = null;
        // Window bounds are read only on API 30 and above. On older versions bounds stays null and
        // the display metrics width is used instead.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics windowMetrics = activity.getWindowManager().getCurrentWindowMetrics();
            bounds = windowMetrics.getBounds();
        }
        float width = view.getWidth();
        if(width == 0f) {
            // Fall back to the window width when the container is not laid out yet
            width = bounds != null ? bounds.width() : activity.getResources().getDisplayMetrics().widthPixels;
        }
        float density = activity.getResources().getDisplayMetrics().density;
        // Converts pixels to density-independent units, which the adaptive size call takes. For
        // example, 1080 px at density 2.625 gives 411.4, truncated to 411.
        int adWidth = (int) (width / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity.getApplicationContext(), adWidth);
    }

    public void postLoadBanner(ViewGroup adContainer, BannerAdListener listener) {
        try {
            // The runnable runs after work already queued on the view, so the container width is
            // usually measured by the time getAdSize reads it.
            adContainer.post(new Runnable() {
                @Override
                public void run() {
                    loadBanner(adContainer, listener);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isBannerAllowed() {
        if (!DensityUtil.isAvailable(activity)) {
            return false;
        }
        if (!AdManager.isGoogleAdShown(activity)) {
            return false;
        }
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        // Banners are refused only when the language is zh and the country is CN. For example,
        // zh_TW and en_CN both return true.
        return language.compareToIgnoreCase("zh") != 0 || !"CN".equalsIgnoreCase(country);
    }

    public void loadBanner(ViewGroup adContainer, BannerAdListener listener) {
        String adUnitId = AppConfig.getString(activity, "GOOGLE_UNIT_BANNER_ID");
        // With no configured unit id nothing is created, and adView keeps whatever banner an
        // earlier call left there.
        if(!StringUtils2.isEmpty(adUnitId)) {
            adView = new AdView(activity);
            adView.setAdUnitId(adUnitId);

            AdSize adSize = getAdSize(adContainer);
            adView.setAdSize(adSize);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            this.endEventSent = false;
            // Clears the container first so it holds only the new banner.
            adContainer.removeAllViews();
            adContainer.addView(adView);
            Analytics.logEvent("event_bannerad_start");
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdImpression() {
                    if (listener != null) {
                        listener.onAdImpression();
                    }
                    super.onAdImpression();
                }

                @Override
                public void onAdLoaded() {
                    if (listener != null) {
                        listener.onAdLoaded();
                    }
                    super.onAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    if (listener != null) {
                        listener.onAdFailedToLoad(loadAdError);
                    }
                    super.onAdFailedToLoad(loadAdError);
                }

                @Override
                public void onAdClicked() {
                    if (listener != null) {
                        listener.onAdClicked();
                    }
                    super.onAdClicked();
                }

                @Override
                public void onAdClosed() {
                    // Logs the end event only on the first close of this banner and then sets the
                    // flag, so further closes forward to the listener without logging again.
                    if (!BannerAd.this.endEventSent) {
                        Analytics.logEvent("event_banner_end", "AdMob");
                    }
                    BannerAd.this.endEventSent = true;
                    if (listener != null) {
                        listener.onAdClosed();
                    }
                    super.onAdClosed();
                }

                @Override
                public void onAdOpened() {
                    if (listener != null) {
                        listener.onAdOpened();
                    }
                    super.onAdOpened();
                }
            });
        }
    }

    /**
     * Does nothing until loadBanner has created an AdView. resume and destroy below behave the
     * same way.
     */
    public void pause() {
        if(adView != null) {
            adView.pause();
        }
    }

    public void resume() {
        if(adView != null) {
            adView.resume();
        }
    }

    public void destroy() {
        if(adView != null) {
            adView.destroy();
        }
    }

    public interface BannerAdListener {
        void onAdOpened();
        void onAdClosed();
        void onAdClicked();
        void onAdLoaded();
        void onAdImpression();
        void onAdFailedToLoad(LoadAdError err);
    }
}
