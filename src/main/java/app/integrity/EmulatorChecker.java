package app.integrity;

import android.content.Context;

import java.util.List;

import common.EventDispatcher;
import crypto.util.CheckCallback;

/**
 * The emulator check: the device profiles of EmulatorChecker2 that match this device are recorded,
 * and any match flags the result.
 */
public class EmulatorChecker extends AbstractDeviceCheck {

    public final EmulatorChecker2 profiles = new EmulatorChecker2();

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
        List<EmulatorChecker2.DeviceProfile> matching = profiles.getMatchingProfiles();
        for (EmulatorChecker2.DeviceProfile profile : matching) {
            addJson(PREF_KEY, profile.toJson());
        }
        return new CheckResult(matching.isEmpty(), true, true);
    }
}
