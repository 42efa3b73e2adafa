/*
 * Reads the global ADB setting once per start and applies a timed CheckResult whose first argument
 * is false when ADB is on.
 */
package app.integrity;

import android.content.Context;
import android.provider.Settings;

import common.EventDispatcher;
import crypto.util.CheckCallback;

/**
 * The USB debugging check: ADB switched on in the global settings flags the result.
 */
public class AdbCheck extends AbstractFlagHandler {

    public AdbCheck(EventDispatcher host, CheckCallback callback) {
        super(host, callback);
    }

    @Override
    public boolean isEnabled() {
        // Always false here, whatever the settings say.
        return false;
    }

    @Override
    public void start(Context context) {
        runCheck(context);
    }

    public void runCheck(Context context) {
        applyState(timeAndRun(() -> new CheckResult(!isAdbEnabled(context), true, true)));
    }

    public final boolean isAdbEnabled(Context context) {
        // A missing setting reads as the default 0, so only an explicit 1 counts as on.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 1;
    }
}
