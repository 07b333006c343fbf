// Stand-in for Google Mobile Ads (not on Maven Central): no ad server is reached, so every
// request ends unfilled and the listener hears the failure.
package com.google.android.gms.ads;

/** One ad request. */
public class AdRequest {

    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
