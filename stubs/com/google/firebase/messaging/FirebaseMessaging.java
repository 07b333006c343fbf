// Stand-in for Firebase Cloud Messaging (not on Maven Central): gives this install a token, and
// a message reaches the service only when one is handed to it (no push server here).
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.security.SecureRandom;

/** The registration token of this app install and the auto-init switch. */
public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    private boolean autoInitEnabled = true;
    private String token;

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public void setAutoInitEnabled(boolean enable) {
        autoInitEnabled = enable;
    }

    /** The token, made on first request and kept from then on. */
    public Task<String> getToken() {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        synchronized (this) {
            if (token == null) {
                token = newToken();
            }
            source.setResult(token);
        }
        return source.getTask();
    }

    private static String newToken() {
        final String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 22; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        sb.append(":APA91b");
        for (int i = 0; i < 134; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }
}
