/*
 * Asks a fresh EmulatorProfiles for the profiles that match this device, records each match's JSON
 * under PREF_KEY, and applies a timed result whose first argument is true only when nothing
 * matched.
 */
package app.integrity;

import android.content.Context;

import java.util.List;

import common.EventDispatcher;
import crypto.util.CheckCallback;

/**
 * The emulator check: the device profiles of EmulatorProfiles that match this device are recorded,
 * and any match flags the result.
 */
public class EmulatorChecker extends AbstractDeviceCheck {

    /**
     * One profile table per checker, built with the checker.
     */
    public final EmulatorProfiles profiles = new EmulatorProfiles();

    public EmulatorChecker(EventDispatcher host, BitFlagStore store, CheckCallback callback) {
        super(host, store, callback);
    }

    @Override
    public boolean isEnabled() {
        return isAboveThreshold(settings.getConfig().deviceCheck());
    }

    @Override
    public void start(Context context) {
        applyResult(timeAndRun(this::buildResult));
    }

    private CheckResult buildResult() {
        List<EmulatorProfiles.DeviceProfile> matching = profiles.getMatchingProfiles();
        for (EmulatorProfiles.DeviceProfile profile : matching) {
            // Each match adds its own entry, so two matches record two objects.
            addJson(PREF_KEY, profile.toJson());
        }
        // One match or more gives false as the first argument.
        return new CheckResult(matching.isEmpty(), true, true);
    }
}
