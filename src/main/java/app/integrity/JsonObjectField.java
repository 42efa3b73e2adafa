package app.integrity;

import org.json.JSONException;
import org.json.JSONObject;

public record JsonObjectField(String key, JSONObject value) implements JsonCallback {
    @Override
    public void onJsonReady(JSONObject json) throws JSONException {
        json.put(key, value);
    }
}
