package app.integrity;

/**
 * A session of the app that asks for the installed-package check.
 */
public interface AppSession {
}
