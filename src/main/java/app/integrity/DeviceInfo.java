package app.integrity;

/**
 * The device a ListenerHolder reports for; PayloadBuilder writes it.
 */
public interface DeviceInfo {
}
