// Stand-in for the Aliyun OSS object-storage client (not on Maven Central): holds the settings
// the app gives it; no request reaches a storage server from here.
package com.alibaba.sdk.android.oss.common.auth;

/**
 * Credentials fetched from the app's own authorisation server (its address given by the
 * subclass or the constructor).
 */
public class OSSAuthCredentialsProvider implements OSSCredentialProvider {

    private String authServerUrl;

    public OSSAuthCredentialsProvider() {
    }

    public OSSAuthCredentialsProvider(String authServerUrl) {
        this.authServerUrl = authServerUrl;
    }

    public String getAuthServerUrl() {
        return authServerUrl;
    }

    public void setAuthServerUrl(String authServerUrl) {
        this.authServerUrl = authServerUrl;
    }
}
