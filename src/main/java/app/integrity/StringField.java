/*
 * A key and value that are put into the JSON as one string entry when it is ready; org.json
 * removes the key when the value is null.
 */
package app.integrity;

import org.json.JSONException;
import org.json.JSONObject;

public record StringField(String key, String value) implements JsonCallback {
    @Override
    public void onJsonReady(JSONObject json) throws JSONException {
        json.put(key, value);
    }
}
