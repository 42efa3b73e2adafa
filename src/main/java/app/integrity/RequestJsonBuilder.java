/*
 * Builds the request JSON by wrapping the request's identifiers in a ReportPayload; a null request
 * throws NullPointerException.
 */
package app.integrity;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestJsonBuilder {
    public JSONObject toJson(AppRequest request) throws JSONException {
        return new ReportPayload(request.getIdentifiers()).toJson();
    }
}
