package app.integrity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public record JsonStringList(String key, List<String> list) implements JsonCallback {
    @Override
    public void onJsonReady(JSONObject json) throws JSONException {
        json.put(key, list == null ? JSONObject.NULL : new JSONArray(list));
    }
}
