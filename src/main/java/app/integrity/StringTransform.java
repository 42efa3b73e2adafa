/*
 * Single-method interface that turns one string into another, so a lambda can supply the
 * transform.
 */
package app.integrity;

public interface StringTransform {
    String transform(String input);
}
