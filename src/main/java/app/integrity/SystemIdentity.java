package app.integrity;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * The device's identifiers: its Android id as serial, its model and build fingerprint.
 */
public class SystemIdentity {
    public final String serial;

    public SystemIdentity(Context context) {
        this.serial = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getSerial() {
        return serial;
    }

    public String getModel() {
        return Build.MODEL;
    }

    public String getFingerprint() {
        return Build.FINGERPRINT;
    }
}
