// Stand-in for Google Mobile Ads (not on Maven Central): no ad server is reached, so every
// request ends unfilled and the listener hears the failure.
package com.google.android.gms.ads;

import android.content.Context;

/** Banner size in dp. */
public final class AdSize {

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * The anchored adaptive banner for a width in dp: about 15 % of the width high, kept between
     * 50 and 90 dp.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        int height = Math.max(50, Math.min(90, Math.round(width * 0.15f)));
        return new AdSize(width, height);
    }
}
