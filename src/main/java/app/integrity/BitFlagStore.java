/*
 * Holds bit flags as a byte array loaded once from a DeviceIdStore. setBit and setFlag change one
 * bit and then write the whole array back through commit.
 */
package app.integrity;

public class BitFlagStore implements StateStore {

    public final DeviceIdStore store;
    public final byte[] flags;

    public BitFlagStore(DeviceIdStore store) {
        this.store = store;
        this.flags = store.loadKey();
    }

    /**
     * Row picks a byte and col a bit within it, so col 3 clears the mask 0b00001000. Only memory
     * changes until commit runs.
     */
    public final void clearBit(int row, int col) {
        flags[row] &= ~(1 << col);
    }

    public final void setBit(int row, int col, boolean check) {
        if (check) {
            setBitOn(row, col);
        } else {
            clearBit(row, col);
        }
        commit();
    }

    public void setFlag(StateKeys.Flags flag, boolean check) {
        setBit(flag.row, flag.bit, check);
    }

    public final void commit() {
        store.saveKey(flags);
    }

    public final void setBitOn(int row, int col) {
        flags[row] |= (1 << col);
    }
}
