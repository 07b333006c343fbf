package util;

import android.content.Context;
import android.content.pm.PackageManager;

import app.util.AppConfig;

/**
 * Binding a phone number to the account.
 */
public class PhoneBindUtils {

    /** Offered when the app build supports mobile numbers and the device can receive SMS. */
    public static boolean isAvailable(Context context) {
        return AppConfig.supportsMobile(context)
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }
}
