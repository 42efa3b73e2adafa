/*
 * Declares eight Integer constants, all null, so unboxing any of them without a null check throws
 * NullPointerException.
 */
package app.integrity;

public final class Flags {
    public static final Integer CRITICAL = null;
    public static final Integer DEBUG = null;
    public static final Integer EMERGENCY = null; // null
    public static final Integer ERROR = null; // null
    public static final Integer NOTICE = null;
    public static final Integer SECONDARY = null;
    public static final Integer VERBOSE = null; // null
    public static final Integer DEFAULT = null; // null
}
