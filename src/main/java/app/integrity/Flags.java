package app.integrity;

/**
 * Every slot is null, so unboxing any of them throws NullPointerException.
 */
public final class Flags {
    public static final Integer slot1 = null;
    public static final Integer slot2 = null;
    public static final Integer slot3 = null; // null
    public static final Integer slot4 = null; // null
    public static final Integer slot5 = null;
    public static final Integer slot6 = null;
    public static final Integer slot7 = null; // null
    public static final Integer slot8 = null; // null
}
