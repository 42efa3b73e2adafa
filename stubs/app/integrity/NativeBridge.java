// Stands in for the integrity library's native probe bridge (native code, not served): a plain
// stand-in whose probes report no finding.
package app.integrity;

public final class NativeBridge {
    public static String[] nativeNames() {
        return new String[0];
    }

    public static boolean verifyApks(String[] dirs) {
        return false;
    }

    public static int[] nativeFlags() {
        return new int[0];
    }

    public static boolean nativeCheckPassed() {
        return false;
    }
}
