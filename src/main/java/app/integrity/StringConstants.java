/*
 * Gives StringTable's probe lists the names EnvironmentChecker uses. Each field holds the same
 * array reference as the table, so changing an element here also changes the table's list.
 */
package app.integrity;

/**
 * The probe lists of EnvironmentChecker, taken from StringTable's lists.
 */
public final class StringConstants {
    /**
     * A shared zero-length array.
     */
    public static final String[] emptyStrings = new String[0];
    public static final String[] fileNames = StringTable.PROBE_LIST_L;
    public static final String[] commandPrefixes = StringTable.PROBE_LIST_M;
    public static final String[] filePaths = StringTable.PROBE_LIST_N;
    public static final String[] basePaths = StringTable.PROBE_LIST_O;
    public static final String[] writablePaths = StringTable.PROBE_LIST_P;
    public static final String[] packageNames = StringTable.PROBE_LIST_Q;
}
