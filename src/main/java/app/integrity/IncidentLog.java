package app.integrity;

import org.json.JSONObject;

public interface IncidentLog {
    /**
     * May return null, and IncidentListWriter then skips the entry.
     */
    JSONObject toJson();
}
