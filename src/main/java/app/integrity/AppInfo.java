package app.integrity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import crypto.util.ArraySource;

/**
 * The app as configured: its allowed package names (keys), certificate hashes (tags), allowed stores
 * (aliases), and the installer the system reports for it (installId).
 */
public class AppInfo {
    public final String[] keys;
    public final String[] tags;
    public final String[] aliases;
    public final String installId;

    public AppInfo(Context context, ArraySource source) {
        this.keys = orEmpty(source.getPackageNames());
        this.tags = orEmpty(source.getCertificateHashes());
        this.aliases = orEmpty(source.getStoreNames());
        this.installId = installerOf(context);
    }

    public static String[] orEmpty(String[] values) {
        return values == null ? new String[0] : values;
    }

    public static String installerOf(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                return pm.getInstallSourceInfo(context.getPackageName()).getInstallingPackageName();
            }
            return pm.getInstallerPackageName(context.getPackageName());
        } catch (Exception e) {
            return null;
        }
    }

    public String[] getKeys() {
        return keys;
    }

    public String[] getTags() {
        return tags;
    }

    public String[] getAliases() {
        return aliases;
    }

    public String getInstallId() {
        return installId;
    }

    /**
     * The first configured certificate hash, or null with none.
     */
    public String getPrimaryKey() {
        return tags.length > 0 ? tags[0] : null;
    }
}
