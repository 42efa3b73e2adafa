package common;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.integrity.EventTracker;
import app.integrity.JsonCallback;

/**
 * Takes the event batches of the checks: dispatchEvent writes one out at once, enqueueEvent keeps
 * it queued. Each batch is written as its primary and its secondary JSON object.
 */
public class EventDispatcher {
    public final EventTracker providerCache = new EventTracker();
    public final boolean enabled;
    public final List<Event> sent = new ArrayList<>();
    public final List<Event> queued = new ArrayList<>();

    public EventDispatcher(boolean enabled) {
        this.enabled = enabled;
    }

    public EventTracker getProviderCache() {
        return providerCache;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public synchronized void dispatchEvent(String type, List<JsonCallback> primary, List<JsonCallback> secondary) {
        sent.add(new Event(type, toJson(primary), toJson(secondary)));
    }

    public synchronized void enqueueEvent(String type, ArrayList<JsonCallback> primary, ArrayList<JsonCallback> secondary) {
        queued.add(new Event(type, toJson(primary), toJson(secondary)));
    }

    public static JSONObject toJson(List<JsonCallback> fields) {
        JSONObject json = new JSONObject();
        for (JsonCallback field : fields) {
            try {
                field.onJsonReady(json);
            } catch (JSONException ignored) {
                // A field that cannot be written is left out of the batch.
            }
        }
        return json;
    }

    public static final class Event {
        public final String type;
        public final JSONObject primary;
        public final JSONObject secondary;

        Event(String type, JSONObject primary, JSONObject secondary) {
            this.type = type;
            this.primary = primary;
            this.secondary = secondary;
        }
    }
}
