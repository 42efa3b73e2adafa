package app.integrity;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import common.ProviderState;

/**
 * Keeps the last state and run time of each provider.
 */
public class EventTracker {
    public final Map<String, Object[]> providers = new LinkedHashMap<>();

    public synchronized void track(String provider, ProviderState.Status state, Long timestamp) {
        providers.put(provider, new Object[] {state, timestamp});
    }

    public synchronized JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object[]> entry : providers.entrySet()) {
            Object[] value = entry.getValue();
            json.put(entry.getKey(), new JSONArray().put(value[0].toString()).put(value[1] == null ? JSONObject.NULL : value[1]));
        }
        return json;
    }
}
