/*
 * Base for startable toggles that write the TOGGLE bit in a BitFlagStore and update a
 * CheckCallback. applyFlag sets the callback state from its current value and persists the bit. It
 * stores SETTING_KEY under that value only when nothing was detected.
 */
package app.integrity;

import crypto.util.CheckCallback;

public abstract class FlagToggle implements Startable {

    public static final String SETTING_KEY =
            StringDecoder.decode("A04CF1041B7C30CA5C8FDD6D9B813FD113ED");

    public final BitFlagStore flags;
    public final CheckCallback store;

    public FlagToggle(BitFlagStore flags, CheckCallback store) {
        this.flags = flags;
        this.store = store;
    }

    public void applyFlag(boolean detected) {
        store.setState(store.getState().getCurrentValue());
        persistFlag(detected);

        if (!detected)
            store.putValue(store.getState().getCurrentValue(), SETTING_KEY);
    }

    public final void persistFlag(boolean detected) {
        flags.setFlag(StateKeys.Flags.TOGGLE, detected);
    }

    @Override
    public boolean isEnabled() {
        return false;
    }
}
