/*
 * Thin wrappers over the platform's own permission calls. Requests always use request code 0, so
 * their answers arrive in onRequestPermissionsResult under 0.
 */
package compat;

import android.app.Activity;
import android.content.Context;

public final class PermissionHelper {
    /** PackageManager.PERMISSION_GRANTED when granted. */
    public static int checkPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions) {
        activity.requestPermissions(permissions, 0);
    }
}
