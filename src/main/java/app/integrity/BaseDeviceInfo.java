package app.integrity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device part of a report; the device fields are written only when reportDevice is set.
 */
public abstract class BaseDeviceInfo {
    public final AppRequest request;
    public final boolean reportDevice;

    public BaseDeviceInfo(AppRequest request, boolean reportDevice) {
        this.request = request;
        this.reportDevice = reportDevice;
    }

    public JSONObject toJson() throws JSONException {
        return reportDevice ? new DeviceInfoJson().toJson() : new JSONObject();
    }
}
