// Stand-in for the Aliyun OSS object-storage client (not on Maven Central): holds the settings
// the app gives it; no request reaches a storage server from here.
package com.alibaba.sdk.android.oss;

/** The object-storage service as the app sees it. */
public interface OSS {
}
