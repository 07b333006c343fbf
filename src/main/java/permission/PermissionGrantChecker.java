/*
 * Reads the permissions listed in the app's own manifest and reports true only when each dangerous
 * one is granted. Normal and signature permissions are ignored.
 */
package permission;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import androidx.core.content.ContextCompat;

/**
 * Whether the user has already granted every runtime (dangerous) permission the app asks for in
 * its manifest.
 */
public class PermissionGrantChecker {

    public static boolean isGranted(Context context) {
        PackageManager pm = context.getPackageManager();
        String[] requested;
        try {
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            requested = info.requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the package cannot look itself up, the answer is not granted.
            return false;
        }
        if (requested == null) {
            // With no requested permissions there is nothing to grant.
            return true;
        }
        for (String permission : requested) {
            if (isDangerous(pm, permission)
                    && ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean isDangerous(PackageManager pm, String permission) {
        try {
            PermissionInfo info = pm.getPermissionInfo(permission, 0);
            // Only the base bits of protectionLevel are compared, because extra flags may be ORed
            // in. A dangerous permission carrying extra flags still matches.
            return (info.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS;
        } catch (PackageManager.NameNotFoundException e) {
            // A permission this device does not know counts as not dangerous, so it never makes
            // the result false.
            return false;
        }
    }
}
