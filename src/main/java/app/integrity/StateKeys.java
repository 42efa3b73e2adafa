/*
 * Each Flags constant names one row and one bit. The six shown all sit in row 0 at bits 0 to 5, so
 * no two share a position.
 */
package app.integrity;

/**
 * Positions of the persisted check flags in the two-byte array of BitFlagStore.
 */
public final class StateKeys {

    public static final class Flags {
        public static final Flags STATE = new Flags(0, 0);
        public static final Flags sessionFlag = new Flags(0, 1);
        public static final Flags DEVICE_CHECK = new Flags(0, 2);
        public static final Flags SETTING_CHECK = new Flags(0, 3);
        public static final Flags TOGGLE = new Flags(0, 4);
        public static final Flags VERIFY = new Flags(0, 5);

        public final int row;
        public final int bit;

        /**
         * The constructor is package-private, so new positions can only be declared inside
         * app.integrity.
         */
        Flags(int row, int bit) {
            this.row = row;
            this.bit = bit;
        }
    }
}
