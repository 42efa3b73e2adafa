/*
 * Base for checks that record a CheckResult through the shared CheckCallback and also keep a STATE
 * bit in a BitFlagStore. isEnabled depends on the callback state's value passing isAboveThreshold.
 */
package app.integrity;

import common.EventDispatcher;
import crypto.util.AbstractEventLogger;
import crypto.util.CheckCallback;

public abstract class FlagStateHandler extends AbstractEventLogger {

    public static final String PREF_KEY = StringDecoder.decode("8C7ECC131D");

    public final BitFlagStore flags;
    public final CheckCallback store;

    public FlagStateHandler(EventDispatcher host, BitFlagStore bitStore, CheckCallback store) {
        super(host);
        this.flags = bitStore;
        this.store = store;
    }

    @Override
    public boolean isEnabled() {
        return isAboveThreshold(store.getState().getValue());
    }

    /**
     * The listener is notified with status 2 first. Then the callback state is set, and the STATE
     * bit is set from whether any flag was raised and committed. Next the result is recorded under
     * PREF_KEY, a flagged result calls flushIfChanged, and a safe result stores the value under
     * the same encoded name.
     */
    public void applyState(CheckResult result) {
        notifyListener(store.getListener(), 2);
        store.setState(store.getState().getValue());
        storeFlag(result.hasAnyFlag());
        recordResult(PREF_KEY, result);
        if(result.hasAnyFlag()) flushIfChanged(StringDecoder.xorToText(StringDecoder.hexToBytes("8C7ECC131D")), store.getState().getValue(), false);
        if(result.isSafe()) store.putValue(store.getState().getValue(), StringDecoder.xorToText(StringDecoder.hexToBytes("8C7ECC131D")));
    }

    public final void storeFlag(boolean detected) {
        flags.setFlag(StateKeys.Flags.STATE, detected);
    }

    /**
     * Logs the message paired with a fixed encoded label through the parent logger.
     */
    public void reportError(String e) {
        super.addPrimaryPair(e, StringDecoder.decode("9C69DB03"));
    }
}
