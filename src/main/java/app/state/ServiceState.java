/*
 * Answers whether the app may currently post notifications, through one shared instance that keeps
 * only the application context.
 */
package app.state;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Whether the system lets this app post notifications, which alarm pushes need.
 */
public class ServiceState {
    public static ServiceState instance;

    public Context context;

    public ServiceState(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The first caller's context builds the instance and later contexts are ignored; this holds
     * because only the application context is kept.
     */
    public static synchronized ServiceState getInstance(Context context) {
        if (instance == null) {
            instance = new ServiceState(context);
        }
        return instance;
    }

    public boolean isEnabled() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return manager != null && manager.areNotificationsEnabled();
    }
}
