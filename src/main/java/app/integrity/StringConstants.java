package app.integrity;

/**
 * The probe lists of EnvironmentChecker, taken from StringTable's lists.
 */
public final class StringConstants {
    public static final String[] emptyStrings = new String[0];
    public static final String[] tagGroupA = StringTable.PROBE_LIST_L;
    public static final String[] tagGroupB = StringTable.PROBE_LIST_M;
    public static final String[] tagGroupC = StringTable.PROBE_LIST_N;
    public static final String[] tagGroupD = StringTable.PROBE_LIST_O;
    public static final String[] tagGroupE = StringTable.PROBE_LIST_P;
    public static final String[] tagGroupF = StringTable.PROBE_LIST_Q;
}
