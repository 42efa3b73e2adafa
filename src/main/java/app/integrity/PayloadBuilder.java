/*
 * Gives an empty JSON object for a null DeviceInfo; otherwise it returns the JSON from a new
 * DeviceInfoJson.
 */
package app.integrity;

import org.json.JSONException;
import org.json.JSONObject;

public class PayloadBuilder {
    public JSONObject toJson(DeviceInfo info) throws JSONException {
        return info == null ? new JSONObject() : new DeviceInfoJson().toJson();
    }
}
