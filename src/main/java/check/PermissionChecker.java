package check;

import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * Runtime permission checks.
 */
public class PermissionChecker {

    /** PackageManager.PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1) for this app. */
    public static int checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
