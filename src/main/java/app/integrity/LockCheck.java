/*
 * Runs the lock screen check through FlagStateHandler's timeAndRun and applyState, building a
 * CheckResult from whether the keyguard reports a secure lock. register installs one
 * ACTION_USER_PRESENT receiver, and each unlock broadcast calls start again with the same context.
 */
package app.integrity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import common.EventDispatcher;
import crypto.util.CheckCallback;

/**
 * The lock screen check: a device without a secure lock screen flags the result. register makes
 * the check run again each time the user unlocks the device.
 */
public class LockCheck extends FlagStateHandler {

    /**
     * Null until register runs; once set, it stops later register calls from adding a second
     * receiver.
     */
    public BroadcastReceiver unlockReceiver;

    public LockCheck(EventDispatcher host, BitFlagStore store, CheckCallback callback) {
        super(host, store, callback);
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public void start(Context context) {
        applyState(timeAndRun(() -> buildResult(context)));
    }

    private CheckResult buildResult(Context context) {
        KeyguardChecker checker = KeyguardChecker.fromContext(context);
        // A null KeyguardChecker counts as not secure, the same as a keyguard without a secure
        // lock.
        boolean secure = checker != null && checker.isSecure();
        return new CheckResult(secure, true, true);
    }

    /**
     * Synchronized, so two threads calling register at once still install only one receiver.
     */
    public synchronized void register(Context context) {
        if (unlockReceiver != null) return;
        // The receiver is tied to the application context when there is one and falls back to the
        // given context otherwise; the same context is later handed to start.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        unlockReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                start(app);
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
        // From API 33 the flagged overload is used, and RECEIVER_NOT_EXPORTED limits delivery to
        // the system and this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            app.registerReceiver(unlockReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            app.registerReceiver(unlockReceiver, filter);
        }
    }
}
