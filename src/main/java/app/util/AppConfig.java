package app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Build-time switches of the app, read from the application's meta-data in the manifest
 * (e.g. {@code <meta-data android:name="SUPPORT_START_UP_AD" android:value="true"/>}).
 * A missing key reads as off / null.
 */
public class AppConfig {

    public static Bundle getMetaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData != null ? info.metaData : new Bundle();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return new Bundle();
        }
    }

    /** The value as text (numbers and booleans too), or null when the key is missing. */
    public static String getString(Context context, String key) {
        Object value = getMetaData(context).get(key);
        return value == null ? null : String.valueOf(value);
    }

    /** True for the value true, "true", "1" or a number other than 0. */
    public static boolean getBoolean(Context context, String key) {
        Object value = getMetaData(context).get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        if (value instanceof String) {
            return "true".equalsIgnoreCase((String) value) || "1".equals(value);
        }
        return false;
    }

    public static boolean isEnabled(Context context, String key) {
        return getBoolean(context, key);
    }

    /** Accounts are registered with a phone number (and e-mail) rather than a user name. */
    public static boolean isPhoneMode(Context context) {
        return getBoolean(context, "SUPPORT_PHONE_MODE");
    }

    /** Passwords can be retrieved with a mobile number, not only with e-mail. */
    public static boolean supportsMobile(Context context) {
        return getBoolean(context, "SUPPORT_MOBILE");
    }

    public static boolean isWeixinEnabled(Context context) {
        return getBoolean(context, "SUPPORT_WX_LOGIN");
    }

    public static boolean isFacebookEnabled(Context context) {
        return getBoolean(context, "SUPPORT_FACEBOOK_LOGIN");
    }

    public static boolean isWxPushSupported(Context context) {
        return getBoolean(context, "SUPPORT_WX_PUSH");
    }

    /** The live view offers turning the picture upside down. */
    public static boolean isReversalSupported(Context context) {
        return getBoolean(context, "SUPPORT_REVERSAL");
    }

    /** Progress is shown as words instead of a percentage. */
    public static boolean isWordStyle(Context context) {
        return getBoolean(context, "WORD_STYLE");
    }
}
