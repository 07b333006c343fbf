package session;

import android.content.Context;

import app.device2.DeviceManager;
import app.util.PreferenceStore;

/**
 * The logged-in cloud account of this app: when the account goes away (cancelled), release
 * forgets it, so the app neither shows its devices nor logs in with it again.
 */
public class SdkSessionManager {

    public static SdkSessionManager instance;

    public final Context context;

    public SdkSessionManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized SdkSessionManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new SdkSessionManager(context);
        }
        return instance;
    }

    /** Drops the account's user info, device list and saved passwords, and the auto login. */
    public void release() {
        DeviceManager manager = DeviceManager.getInstance();
        manager.clearUserInfo();
        if (manager.getDevices() != null) {
            manager.getDevices().clear();
        }
        PreferenceStore store = PreferenceStore.getInstance(context);
        store.remove("user_password");
        store.remove("account_user_password");
        store.remove("user_password_wechat");
        store.remove("account_user_password_wechat");
        store.putInt("user_id", 0);
        store.putBoolean("is_aoto_login", false);
        instance = null;
    }
}
