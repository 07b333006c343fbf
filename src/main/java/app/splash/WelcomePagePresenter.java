/*
 * Drives the splash screen: a countdown that ticks once a second on the view, and an optional
 * interstitial ad that can end it early. Ticks run on a single daemon scheduler thread and are
 * posted to the main thread, where the countdown value is decremented. Pausing works by toggling
 * paused, while stopping and release shut the scheduler down. showAdIfReady starts the ad at most
 * once until release. If the ad loads while the countdown is still running, the countdown stops
 * and the ad is shown; closing or failing the ad moves on to the next screen.
 */
package app.splash;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import ads.AdManager;
import analytics.Analytics;
import app.device.InterstitialAdManager;
import app.splash.contract.PermissionHelper;
import app.splash.contract.WelcomeView;
import app.util.AppConfig;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;

public class WelcomePagePresenter implements PermissionHelper {
    public WelcomeView view;
    public int countdown = 7;         //倒计时
    public AdManager bootAdLoader;    //开屏广告加载器
    /**
     * Also the lock that showSplashAd, setPaused and each tick synchronize on. startCountdown
     * replaces it, and release sets it to null, after which the countdown methods do nothing.
     */
    public ScheduledExecutorService scheduler;    //定时任务（用于开屏广告的倒计时）
    public boolean paused;     //倒计时（刷新）是否暂停
    /**
     * Set once by showAdIfReady and reset by release; while it is false, onAdLoaded does nothing.
     */
    public boolean adRequested;
    public boolean adFinished;  //广告是否已展示
    public boolean adStarted;
    public InterstitialAdManager googleAd;


    public WelcomePagePresenter(WelcomeView view) {
        this.view = view;
        initSchedulers();
    }

    public final void initSchedulers() {
        //定时器
        scheduler = new ScheduledThreadPoolExecutor(1, new BasicThreadFactory.Builder().namingPattern("ad-schedule-pool-%d").daemon(true).build());
        //广告加载器
        bootAdLoader = new AdManager(view.getActivity(), AdManager.AdType.BOOT);
    }

    /**
     * Shows the ad only if the countdown has not run out. stopCountdown resets adFinished, so the
     * flag has to be set after that call.
     */
    public final void showSplashAd() {
        synchronized (scheduler) {
            if (countdown > 0) { //倒计时未结束时才展示广告
                stopCountdown();
                googleAd.show();
                adFinished = true;
            }
        }
    }

    @Override
    public boolean showAdIfReady(int width, int height) {
        if (!AppConfig.isEnabled(view.getActivity(), "SUPPORT_START_UP_AD")) {
            return false;
        }
        if (adRequested) {
            return false;
        }

        if (bootAdLoader == null) {
            return false;
        }
        adRequested = true;

        adStarted = true;
        if (!AdManager.isGoogleAdShown(view.getActivity())){
            return false;
        }
        requestGoogleAd();
        return true;
    }

    public final void requestGoogleAd() {
        // Gives the ad a longer window than the initial 7 before showSplashAd stops accepting it
        // at 0.
        countdown = 10;
        googleAd = new InterstitialAdManager(view.getActivity());
        googleAd.setListener(new InterstitialAdManager.AdEventListener() {
            @Override
            public void onAdReward(int errorCode) {
                // Logged as a load failure, then handled the same way as closing the ad.
                System.out.println("initGoogleAd:onAdFailedToLoad:" + errorCode);
                onAdClosed();
            }

            @Override
            public void onAdClosed() {
                // Posted so that navigation runs on the main thread whichever thread calls back.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null) {
                            view.onNavigate();
                        }
                        stopCountdown();
                    }
                });
            }

            @Override
            public void onAdLoaded() {
                System.out.println("initGoogleAd:onAdLoaded");
                // release clears adRequested, so an ad that finishes loading after release is not
                // shown, and showSplashAd is not reached with a null scheduler.
                if (!adRequested) {
                    return;
                }
                Analytics.logEvent("event_splashad_end", "AdMob");
                showSplashAd();
            }
        });
        Analytics.logEvent("event_splashad_start");
        googleAd.loadAd();
    }

    @Override
    public void startCountdown() {
        if (scheduler == null){
            return;
        }
        // When not paused, any running ticks are cancelled and a new scheduler ticks at once and
        // then every second. Each tick passes the current value and then decrements it. Starting
        // from 7, the view sees 7 down to 0, and the countdown stops once the value reaches -1,
        // eight ticks in all.
        if (!paused) {
            // A shut-down executor accepts no new tasks, so a fresh one is created.
            scheduler.shutdownNow();
            scheduler = new ScheduledThreadPoolExecutor(1, new BasicThreadFactory.Builder().namingPattern("ad-schedule-pool-%d").daemon(true).build());
            scheduler.scheduleWithFixedDelay(
                    new Runnable() {
                        @Override
                        public void run() {
                            synchronized (scheduler) {
                                if (!paused) {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            view.onCountdown(countdown--);
                                            Log.e("WelcomePagePresenter", "showAdCountDown:" + countdown);
                                            if (countdown < 0) {
                                                stopCountdown();
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }, 0, 1000, TimeUnit.MILLISECONDS);
        } else {
            // If paused with time left, unpausing lets the existing scheduler's ticks through
            // again; with no time left, the view is told 0 at once.
            if (countdown > 0) {
                setPaused(false);
            } else {
                view.onCountdown(0);
            }
        }

    }

    public void setPaused(boolean paused) {
        if(scheduler == null){
            return;
        }
        synchronized (scheduler) {
            this.paused = paused;
        }
    }

    public void stopCountdown() {
        if (scheduler == null){
            return;
        }
        // shutdownNow cancels future ticks, but a tick already posted to the main thread still
        // runs.
        scheduler.shutdownNow();
        paused = false;
        adFinished = false;
    }

    @Override
    public void release() {
        // Nulling the scheduler makes startCountdown, setPaused and stopCountdown do nothing from
        // then on.
        if (null != scheduler) {
            scheduler.shutdownNow();
            scheduler = null;
        }
        if (null != bootAdLoader) {
            bootAdLoader.cancelPendingTimeout();
        }
        // Allows a new showAdIfReady request and makes a pending onAdLoaded return early.
        adRequested = false;
    }
}
