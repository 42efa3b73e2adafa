package crypto.util;

/**
 * Probe asked by AppSignatureChecker; a non-null answer describes a problem found.
 */
public interface EventSink {
    String check();
}
