package analytics;

import android.util.Log;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * App usage events and the upload of video play statistics.
 */
public class Analytics {

    public static final String TAG = "Analytics";
    public static final String STATISTICS_URL = "https://app.cloud.example/statistics/upload";

    /** How often each event (with its parameter, if any) was logged since start. */
    public static final Map<String, Integer> eventCounts = new LinkedHashMap<>();

    public static OkHttpClient client;

    public static void logEvent(String event) {
        logEvent(event, null);
    }

    /** Logs an event with an optional source (e.g. the ad network). */
    public static void logEvent(String event, String source) {
        String key = source == null ? event : event + ":" + source;
        synchronized (eventCounts) {
            Integer count = eventCounts.get(key);
            eventCounts.put(key, count == null ? 1 : count + 1);
        }
        Log.i(TAG, key);
    }

    public static int getEventCount(String key) {
        synchronized (eventCounts) {
            Integer count = eventCounts.get(key);
            return count == null ? 0 : count;
        }
    }

    /**
     * Posts the play statistics with the request signature on a background thread. onUploaded
     * runs (on that thread) only when the server accepted them. Empty statistics are not sent.
     */
    public static void upload(String sign, long time, String userId, String statistics, final Runnable onUploaded) {
        if (statistics == null || statistics.length() == 0) {
            return;
        }
        if (client == null) {
            client = new OkHttpClient();
        }
        FormBody body = new FormBody.Builder()
                .add("sign", sign == null ? "" : sign)
                .add("time", String.valueOf(time))
                .add("user", userId == null ? "" : userId)
                .add("data", statistics)
                .build();
        Request request = new Request.Builder().url(STATISTICS_URL).post(body).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w(TAG, "statistics upload failed: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                boolean ok = response.isSuccessful();
                response.close();
                if (ok && onUploaded != null) {
                    onUploaded.run();
                }
            }
        });
    }
}
