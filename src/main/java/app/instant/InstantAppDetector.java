package app.instant;

import android.content.Context;

import app.platform.BuildChecks;

public class InstantAppDetector {

    /**
     * Both fields are read and written only inside the synchronized method, which serialises
     * access to them.
     */
    private static Boolean cachedResult;
    private static Context cachedContext;

    /**
     * Test if the app is running as "instant app". The result is cached per application context.
     *
     * @param context Current context.
     *
     * @return Returns true, if "instant app" is detected using current environment.
     */
    public static synchronized boolean isInstantApp(Context context) {
        Context applicationContext = context.getApplicationContext();
        // The result is recomputed whenever the application context differs by identity from the
        // cached one. One cached value serves a single context at a time.
        if (cachedContext == null || cachedResult == null || cachedContext != applicationContext) {
            cachedResult = null;
            // On Oreo and later, PackageManager answers. Earlier versions probe for the runtime
            // class through the passed context's class loader.
            if (BuildChecks.isAtLeastOreo()) {
                cachedResult = applicationContext.getPackageManager().isInstantApp();
            } else {
                try {
                    context.getClassLoader().loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime");
                    cachedResult = true;
                } catch (ClassNotFoundException e) {
                    cachedResult = false;
                }
            }
            cachedContext = applicationContext;
        }
        return cachedResult;
    }
}
