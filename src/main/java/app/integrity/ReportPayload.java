/*
 * Captures three values from a SystemIdentity at construction, from its serial, model and
 * fingerprint getters, and serialises them to a JSONObject on request.
 */
package app.integrity;

import org.json.JSONException;
import org.json.JSONObject;

public final class ReportPayload {
    public static final String KEY_FIRST = StringCodec.decode("8975CA1415763FE65C");
    public static final String KEY_SECOND = StringCodec.xorToText(StringCodec.hexToBytes("857ECA0F1B5B29C2"));
    public static final String KEY_THIRD = StringCodec.xorToText(StringCodec.hexToBytes("8E72C0011F6D2BDD51BEC25ED1"));

    public final String first;
    public final String second;
    public final String third;

    public ReportPayload(SystemIdentity identity) {
        // Values are read once here, so later changes in the identity are not reflected.
        this.first = identity.getSerial();
        this.second = identity.getModel();
        this.third = identity.getFingerprint();
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // Null fields are left out instead of written as JSON null, so an identity with all three
        // values null yields an empty object.
        if (first != null) {
            // Keys are decoded inline here rather than read from the KEY_ constants.
            json.put(StringCodec.decode("8975CA1415763FE65C"), first);
        }
        if (second != null) {
            json.put(StringCodec.decode("857ECA0F1B5B29C2"), second);
        }
        if (third != null) {
            json.put(StringCodec.decode("8E72C0011F6D2BDD51BEC25ED1"), third);
        }
        return json;
    }
}
