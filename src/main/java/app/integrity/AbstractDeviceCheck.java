/*
 * Base class for the device check. A subclass passes a CheckResult to applyResult, which calls the
 * inherited logger and the CheckCallback against the device-check config entry. The outcome is
 * then stored in the StateStore.
 */
package app.integrity;

import common.EventDispatcher;
import crypto.util.AbstractEventLogger;
import crypto.util.CheckCallback;

@SuppressWarnings({"BooleanMethodIsAlwaysInverted", "unused", "FieldCanBeLocal"})
public abstract class AbstractDeviceCheck extends AbstractEventLogger {

    public static final String PREF_KEY = StringDecoder.decode("8074C10D09");

    public final StateStore stateStore;
    public final CheckCallback settings;

    public AbstractDeviceCheck(EventDispatcher host, StateStore store, CheckCallback registry) {
        super(host);
        this.stateStore = store;
        this.settings = registry;
    }

    // Steps run in a fixed order: notify the listener with code 8, begin the config entry, save
    // isSafe as the flag, and record the result. After that it flushes only when hasAnyFlag is
    // true and reports only when isSafe is true.
    public void applyResult(CheckResult result) {
        notifyListener(settings.getListener(), 8);
        settings.begin(settings.getConfig().deviceCheck());
        saveFlag(result.isSafe());

        recordResult(StringDecoder.decode("8074C10D09"), result);

        if (result.hasAnyFlag()) {
            flushIfChanged(StringDecoder.xorToText(StringDecoder.hexToBytes("8074C10D09")), settings.getConfig().deviceCheck(), false);
        }

        if (result.isSafe()) {
            settings.report(settings.getConfig().deviceCheck(), StringDecoder.xorToText(StringDecoder.hexToBytes("8074C10D09")));
        }
    }

    public final void saveFlag(boolean value) {
        stateStore.setFlag(StateKeys.Flags.DEVICE_CHECK, value);
    }
}
