/*
 * Wraps PackageManager, AppOpsManager and permission queries around one stored Context. Most
 * methods pass straight through and keep the platform's results and exceptions.
 * isCallingInstantApp() decides by the Binder caller's uid and falls back to InstantAppDetector
 * for this app's own uid, and isPackageOfUid() checks that a package belongs to a uid by the
 * method the API level offers.
 */
package app.instant;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.Process;

import com.google.errorprone.annotations.ResultIgnorabilityUnspecified;

import app.platform.BuildChecks;

public class PackageHelper {

    protected final Context context;

    public PackageHelper(Context applicationContext) {
        this.context = applicationContext;
    }

    /**
     * Uses the calling-or-self form, so during a Binder call a permission held by either the
     * caller or this app counts as granted.
     */
    public int checkSelfPermission(String permission) {
        return context.checkCallingOrSelfPermission(permission);
    }

    @ResultIgnorabilityUnspecified
    public int checkPackagePermission(String permName, String pkgName) {
        return context.getPackageManager().checkPermission(permName, pkgName);
    }

    @ResultIgnorabilityUnspecified
    public ApplicationInfo getApplicationInfo(String packageName, int flags)
            throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getApplicationInfo(packageName, flags);
    }

    public CharSequence getApplicationLabel(String packageName)
            throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getApplicationLabel(
                context.getPackageManager().getApplicationInfo(packageName, 0));
    }

    @ResultIgnorabilityUnspecified
    public PackageInfo getPackageInfo(String packageName, int flags)
            throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(packageName, flags);
    }

    /**
     * Test if the caller of the current Binder call is an "instant app".
     *
     * @return Returns true if the caller is running in an "instant app".
     * @see InstantAppDetector#isInstantApp(Context)
     */
    public boolean isCallingInstantApp() {
        int uid = Binder.getCallingUid();
        // This app's own uid skips the PackageManager lookup and uses the cached detector, which
        // also works before Oreo.
        if (uid == Process.myUid()) {
            return InstantAppDetector.isInstantApp(context);
        }
        if (BuildChecks.isAtLeastOreo()) {
            // getNameForUid() can return null for an unknown uid, which counts as not instant;
            // before Oreo any caller other than this app is reported as false.
            String callingPackage = context.getPackageManager().getNameForUid(uid);
            return callingPackage != null && context.getPackageManager().isInstantApp(
                    callingPackage);
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public final boolean isPackageOfUid(int uid, String packageName) {
        if (BuildChecks.isAtLeastKitKat()) {
            try {
                AppOpsManager appOps =
                        (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                // A missing AppOps service raises NullPointerException, which the
                // SecurityException catch below does not handle.
                if (appOps == null) {
                    throw new NullPointerException(
                            "context.getSystemService(Context.APP_OPS_SERVICE) is null");
                }
                // checkPackage() throws SecurityException when the uid does not own the package,
                // so reaching the next line means they match.
                appOps.checkPackage(uid, packageName);
                return true;
            } catch (SecurityException e) {
                return false;
            }
        }
        // Before KitKat the uid's package list is scanned; a null package name or a null list
        // gives false.
        String[] packages = context.getPackageManager().getPackagesForUid(uid);
        if (packageName != null && packages != null) {
            for (int i = 0; i < packages.length; i++) {
                if (packageName.equals(packages[i])) {
                    return true;
                }
            }
        }
        return false;
    }
}
