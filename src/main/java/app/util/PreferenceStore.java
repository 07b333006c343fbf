package app.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in one SharedPreferences file. Every put is written at once (apply).
 */
public class PreferenceStore {

    public static final String PREF_NAME = "app_settings";

    public static PreferenceStore instance;

    public final Context appContext;
    public final SharedPreferences prefs;

    public PreferenceStore(Context context) {
        appContext = context.getApplicationContext();
        prefs = appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /** One shared store for the whole app, bound to the application context. */
    public static synchronized PreferenceStore getInstance(Context context) {
        // A screen asking while it is still being built (no base context yet) gets the store the
        // application made at start.
        boolean attached = !(context instanceof ContextWrapper) || ((ContextWrapper) context).getBaseContext() != null;
        if (instance == null || attached && instance.appContext != context.getApplicationContext()) {
            instance = new PreferenceStore(context);
        }
        return instance;
    }

    public static PreferenceStore from(Context context) {
        return getInstance(context);
    }

    /**
     * Called when a new day's records are shown. The store keeps no playback position, so there
     * is nothing to clear: every stored setting stays.
     */
    public void reset() {
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
