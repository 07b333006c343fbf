/*
 * Credentials provider subclass that only stores the bucket URL string passed in.
 */
package app.oss;

/**
 * OSS的Bucket地址
 */
public class BucketUrl extends com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider {
    public String url;

    public BucketUrl(String url) {
        this.url = url;
    }
}
