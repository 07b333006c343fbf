/*
 * Holds one shared OSS client and a bucket name that a web service can refresh. getInstance lazily
 * builds the single instance. Its constructor wires the client from a fixed endpoint, a BucketUrl
 * carrying bucketUrl, and timeout and retry settings. fetchBucket later replaces faceIdType
 * asynchronously with the name the service returns, then calls onBucketReady with the caller tag.
 * Until such a fetch succeeds, faceIdType keeps its built-in default.
 */
package app.oss;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class BucketLocator {
    public static BucketLocator instance;
    public Context appContext;
    public String faceIdType = "xmfaceid";
    /**
     * The base comes from the service.base.url system property and falls back to a built-in host.
     * It is read once, when the instance is built.
     */
    public String bucketUrl = System.getProperty("service.base.url", "https://api.vendor.example/") + "api/getFaceIDBucket";
    public OSS ossClient;
    public ClientConfiguration clientConfig;
    public BucketUrl urlHolder;
    public OkHttpClient httpClient;

    public final void onBucketReady(String caller) {
    }

    /**
     * Only the application context is kept, so the singleton holds no activity. Connections and
     * sockets time out after 15000 ms, with at most 5 concurrent requests and 2 retries on error.
     */
    public BucketLocator(Context context) {
        appContext = context.getApplicationContext();
        urlHolder = new BucketUrl(bucketUrl);
        clientConfig = new ClientConfiguration();
        clientConfig.setConnectionTimeout(15000);
        clientConfig.setSocketTimeout(15000);
        clientConfig.setMaxConcurrentRequest(5);
        clientConfig.setMaxErrorRetry(2);
        ossClient = new OSSClient(context.getApplicationContext(), "http://oss-cn-beijing.aliyuncs.com", urlHolder, clientConfig);
        httpClient = new OkHttpClient();
    }

    /**
     * Double-checked locking; the context is used only on the first call, and later arguments are
     * ignored.
     */
    public static BucketLocator getInstance(Context context) {
        if (instance == null) {
            synchronized (BucketLocator.class) {
                if (instance == null) {
                    instance = new BucketLocator(context);
                }
            }
        }
        return instance;
    }

    /**
     * Fetch bucket details
     */
    public void fetchBucket(final String caller) {
        Request req = new Request.Builder().url(bucketUrl).build();
        httpClient.newCall(req).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException exception) {
            }

            @Override
            public void onResponse(Call call, Response resp) throws IOException {
                if (resp.isSuccessful()) {
                    JSONObject responseObj = JSON.parseObject(resp.body().string());
                    String bucketName = responseObj.getJSONObject("aliyun").getString("BucketName");
                    faceIdType = bucketName;
                    onBucketReady(caller);
                } else {
                    resp.close();
                }
            }
        });
    }
}
