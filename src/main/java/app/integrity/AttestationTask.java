/*
 * Runnable that runs the integrity checks held in SecurityComponents in a set order. The
 * lock-monitor steps that need a key store are added only when one could be created.
 */
package app.integrity;

import android.content.Context;

@SuppressWarnings({"BooleanMethodIsAlwaysInverted", "unused", "FieldCanBeLocal"})
public final class AttestationTask implements Runnable {
    public final SecurityComponents components;
    public final Context context;
    public final KeyProvider result;

    public AttestationTask(SecurityComponents components, Context context) {
        this.components = components;
        this.context = context;
        // The store is created in the constructor, on the thread that builds the task, not inside
        // run; a ServiceException leaves it null.
        this.result = loadAttestation();
    }

    public final KeyProvider loadAttestation() {
        try {
            return SecurityFactory.createStore();
        } catch (ServiceException ignored) {
            return null;
        }
    }

    @Override
    public void run() {
        components.environmentChecker.runChecks(context);
        components.debugCheck.checkEnvironment(context);
        components.lockCheck.register(context);

        if (components.lockMonitor != null) {
            components.lockMonitor.applyLockState();
        }

        // Without a store, the power-state clear and the lock evaluation and cleanup are skipped;
        // lockMonitor may itself be null.
        if (result != null) {
            components.powerStateTask.clear();
            if (components.lockMonitor != null) {
                components.lockMonitor.evaluate(result);
                components.lockMonitor.tryCleanup(result);
            }
        }

        components.adbCheck.runCheck(context);
        components.networkCheck.checkNetwork(context);
    }
}
