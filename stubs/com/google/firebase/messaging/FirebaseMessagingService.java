// Stand-in for Firebase Cloud Messaging (not on Maven Central): gives this install a token, and
// a message reaches the service only when one is handed to it (no push server here).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Base of the app's message service. A message reaches {@link #onMessageReceived} when the
 * service is started with an intent of action {@link #ACTION_MESSAGING_EVENT} whose extras are
 * the message (as the Play services client would deliver it); a "deleted_messages" notice is
 * not a message and is dropped.
 */
public abstract class FirebaseMessagingService extends Service {

    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            if (!"deleted_messages".equals(extras != null ? extras.getString("message_type") : null)) {
                onMessageReceived(new RemoteMessage(extras));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
