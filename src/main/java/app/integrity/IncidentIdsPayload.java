package app.integrity;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class IncidentIdsPayload implements JsonCallback {
    public final int[] ids;

    public IncidentIdsPayload(int[] ids) {
        this.ids = ids;
    }

    @Override
    public void onJsonReady(JSONObject json) throws JSONException {
        JSONArray list = new JSONArray();
        if (ids != null) {
            for (int id : ids) list.put(id);
        }
        json.put(CheckReporter.TAG, list);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IncidentIdsPayload && Arrays.equals(ids, ((IncidentIdsPayload) o).ids);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(ids);
    }
}
