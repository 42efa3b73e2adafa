/*
 * Reacts to the device lock state through a KeyguardChecker. start passes the lock state to
 * applyInactive. evaluate reports through applyActive whether a key lookup on a KeyProvider failed
 * with code -7779. In that case it also runs finalizeOperation on the provider.
 */
package app.integrity;

import android.content.Context;

import crypto.util.CheckCallback;

public final class LockScreenMonitor extends BaseToggle {

    public final KeyguardChecker checker;

    public LockScreenMonitor(KeyguardChecker checker, BitFlagStore bitStore, CheckCallback store) {
        super(bitStore, store);
        this.checker = checker;
    }

    @Override
    public void start(Context context) {
        applyLockState();
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    public void applyLockState() {
        boolean deviceSecure = checker.isSecure();
        applyInactive(deviceSecure);
    }

    public void evaluate(KeyProvider engine) {

        if (!checker.isSecure()) {
            applyActive(false);
            return;
        }

        boolean keymasterRemoved = false;

        try {
            // keymasterRemoved is assigned before finalizeOperation runs, so an exception during
            // cleanup still leaves it true. An exception from attemptOperation itself leaves it
            // false.
            keymasterRemoved = attemptOperation(engine);

            if (keymasterRemoved) finalizeOperation(engine);
        } catch (ServiceException ignored) {}

        applyActive(keymasterRemoved);
    }

    /**
     * Only a ServiceException with code -7779 gives true. A successful lookup returns false, and
     * any other code is rethrown.
     */
    public final boolean attemptOperation(KeyProvider engine) throws ServiceException {
        try {
            engine.getKey();
            return false;
        } catch (ServiceException e) {
            if(e.getCode() != -7779) throw e;
            return true;
        }
    }

    /**
     * deleteKey runs only on a valid engine, and cleanup then resets it if it is no longer valid.
     */
    public final void finalizeOperation(KeyProvider engine) throws ServiceException {
        if (engine.isValid()) {
            engine.deleteKey();
        }
        tryCleanup(engine);
    }

    /**
     * Errors from isValid or reset are swallowed, so a cleanup failure does not reach evaluate.
     */
    public void tryCleanup(KeyProvider engine){
        try{
            if(!engine.isValid()) engine.reset();
        } catch (ServiceException e){
        }
    }
}
