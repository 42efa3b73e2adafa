package app.integrity;

import android.content.Context;

@SuppressWarnings({"BooleanMethodIsAlwaysInverted", "unused", "FieldCanBeLocal"})
public final class AttestationTask implements Runnable {
    public final SecurityComponents components;
    public final Context context;
    public final AttestationResult result;

    // The attestation store is loaded here, once. A ServiceException leaves result null rather
    // than failing construction.
    public AttestationTask(SecurityComponents components, Context context) {
        this.components = components;
        this.context = context;
        this.result = loadAttestation();
    }

    public final AttestationResult loadAttestation() {
        try {
            return AttestationFactory.createStore();
        } catch (ServiceException ignored) {
            return null;
        }
    }

    @Override
    public void run() {
        // These three set-up calls run before any monitor is touched. lockMonitor may be null and
        // is guarded each time.
        components.keyAuth.initialize(context);
        components.cacheStore.prepare(context);
        components.lockCheck.register(context);

        if (components.lockMonitor != null) {
            components.lockMonitor.reset();
        }

        // With no attestation result, the storage clear and the monitor update/publish are
        // skipped. The last two checks still run.
        if (result != null) {
            components.storageHandler.clear();
            if (components.lockMonitor != null) {
                components.lockMonitor.update(result);
                components.lockMonitor.publish(result);
            }
        }

        components.storageMonitor.runCheck(context);
        components.rootState.runCheck(context);
    }
}
