/*
 * Sets or clears one persisted flag, found by its StateKeys position.
 */
package app.integrity;

public interface StateStore {
    void setFlag(StateKeys.Flags flag, boolean value);
}
