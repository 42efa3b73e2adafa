/*
 * Base class for the setting check, built like the device check but with its own config entry,
 * flag key, listener code and key strings. isEnabled gates it on the configured setting-check
 * value. applyResult stores, records and reports one CheckResult.
 */
package app.integrity;

import common.EventDispatcher;
import crypto.util.AbstractEventLogger;
import crypto.util.CheckCallback;

@SuppressWarnings({"BooleanMethodIsAlwaysInverted", "unused", "FieldCanBeLocal"})
public abstract class AbstractSettingCheck extends AbstractEventLogger {

    // Only the report call uses this key's literal; recording and flushing use PREF_KEY's literal.
    public static final String REPORT_KEY = StringDecoder.decode("9A74C112");
    public static final String PREF_KEY = StringDecoder.xorToText(StringDecoder.hexToBytes("9869C71013733EC85DB4F76B819738CD"));

    public final StateStore stateStore;
    public final CheckCallback settings;

    public AbstractSettingCheck(EventDispatcher host, StateStore store, CheckCallback registry) {
        super(host);
        this.stateStore = store;
        this.settings = registry;
    }

    // True only when isAboveThreshold, reached through the inherited class, accepts the
    // setting-check value read from the callback's config.
    @Override
    public boolean isEnabled() {
        return isAboveThreshold(settings.getConfig().settingCheck());
    }

    // Same sequence as the device check, with code 1 and flushDefault. The result is recorded and
    // flushed under PREF_KEY but reported under REPORT_KEY.
    public void applyResult(CheckResult result) {
        notifyListener(settings.getListener(), 1);
        settings.begin(settings.getConfig().settingCheck());
        saveFlag(result.isSafe());

        recordResult(StringDecoder.decode("9869C71013733EC85DB4F76B819738CD"), result);

        if (result.hasAnyFlag()) {
            flushDefault(StringDecoder.xorToText(StringDecoder.hexToBytes("9869C71013733EC85DB4F76B819738CD")), settings.getConfig().settingCheck());
        }

        if (result.isSafe()) {
            settings.report(settings.getConfig().settingCheck(), StringDecoder.xorToText(StringDecoder.hexToBytes("9A74C112")));
        }
    }

    // Writes isSafe of the latest result under SETTING_CHECK; it is final, so a subclass cannot
    // store it elsewhere.
    public final void saveFlag(boolean value) {
        stateStore.setFlag(StateKeys.Flags.SETTING_CHECK, value);
    }
}
