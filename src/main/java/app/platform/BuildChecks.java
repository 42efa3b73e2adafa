/*
 * Reports whether the running device is at least Android Oreo (API 26) or KitKat (API 19).
 */
package app.platform;

import android.os.Build;

public final class BuildChecks {
    public static boolean isAtLeastOreo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean isAtLeastKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
