/*
 * Supplies a text value and a name plus three boolean flags: test, primary and secondary.
 */
package crypto.util;

public interface TextSource {
    String getValue();

    boolean isTest();

    boolean isPrimary();

    boolean isSecondary();

    String getName();
}
