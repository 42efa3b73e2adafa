/*
 * Single-method callback that receives a JSONObject and may throw JSONException while handling it.
 */
package app.integrity;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"BooleanMethodIsAlwaysInverted", "unused", "FieldCanBeLocal"})
public interface JsonCallback {
    void onJsonReady(JSONObject jsonObject) throws JSONException;
}
