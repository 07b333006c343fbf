// Stand-in for Google Mobile Ads (not on Maven Central): no ad server is reached, so every
// request ends unfilled and the listener hears the failure.
package com.google.android.gms.ads;

/** Hears how a full-screen ad load ended. */
public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
