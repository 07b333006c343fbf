// Stand-in for Google Mobile Ads (not on Maven Central): no ad server is reached, so every
// request ends unfilled and the listener hears the failure.
package com.google.android.gms.ads;

/** Events of a banner; override the ones of interest. */
public abstract class AdListener {
    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdImpression() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
