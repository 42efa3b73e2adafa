package app.integrity;

import crypto.util.CheckCallback;

/**
 * FlagToggle for a state read as secure/insecure (applyInactive) or as found/not found
 * (applyActive).
 */
public abstract class BaseToggle extends FlagToggle {

    public BaseToggle(BitFlagStore flags, CheckCallback store) {
        super(flags, store);
    }

    public void applyInactive(boolean secure) {
        applyFlag(!secure);
    }

    public void applyActive(boolean detected) {
        applyFlag(detected);
    }
}
