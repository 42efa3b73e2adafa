/*
 * Supplies fourteen named Integer levels; being boxed, each may be null, which readers must allow
 * for.
 */
package crypto.util;

public interface IntSource {
    Integer getAlert();

    Integer getCritical();

    Integer getDebug();

    Integer getEmergency();

    Integer getError();

    Integer getFatal();

    Integer getInfo();

    Integer getMinimum();

    Integer getNotice();

    Integer getSecondary();

    Integer getTrace();

    Integer getVerbose();

    Integer getWarning();

    Integer getDefault();
}
