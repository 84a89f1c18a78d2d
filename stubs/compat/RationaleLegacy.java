/*
 * Stand-in for the AndroidX permission-rationale check of its version range.
 */
package compat;

import android.app.Activity;

public final class RationaleLegacy {
    private RationaleLegacy() {
    }

    public static boolean shouldShowRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
