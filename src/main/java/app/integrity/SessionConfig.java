package app.integrity;

/**
 * The settings of an AppSession's installed-package check.
 */
public interface SessionConfig {
}
