// Stand-in for the Aliyun OSS object-storage client (not on Maven Central): holds the settings
// the app gives it; no request reaches a storage server from here.
package com.alibaba.sdk.android.oss.common.auth;

/** Gives the client the credentials it signs requests with. */
public interface OSSCredentialProvider {
}
