// Stand-in for the Aliyun OSS object-storage client (not on Maven Central): holds the settings
// the app gives it; no request reaches a storage server from here.
package com.alibaba.sdk.android.oss.common.auth;

/** Credentials from the app's own authorisation server, its address given by the subclass. */
public class OSSAuthCredentialsProvider implements OSSCredentialProvider {
}
