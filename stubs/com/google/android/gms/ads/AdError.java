// Stand-in for Google Mobile Ads (not on Maven Central): no ad server is reached, so every
// request ends unfilled and the listener hears the failure.
package com.google.android.gms.ads;

/** Why an ad request or showing failed. */
public class AdError {

    private final int code;
    private final String message;
    private final String domain;

    public AdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    public int getCode() {
        return code;
    }
}
