/*
 * Wraps KeyguardManager to report whether the device is protected by a PIN, pattern or password.
 */
package app.integrity;

import android.app.KeyguardManager;
import android.content.Context;

public class KeyguardChecker {

    public final KeyguardManager keyguard;

    public KeyguardChecker(KeyguardManager keyguard) {
        this.keyguard = keyguard;
    }

    /**
     * Returns null when the keyguard service is unavailable, so callers must check before use.
     */
    public static KeyguardChecker fromContext(Context context) {
        KeyguardManager km = context.getSystemService(KeyguardManager.class);
        return km != null ? new KeyguardChecker(km) : null;
    }

    public boolean isSecure() {
        return isDeviceSecure();
    }

    public final boolean isDeviceSecure() {
        return keyguard.isDeviceSecure();
    }
}
