/*
 * Converts an X509Certificate into a flat JSONObject for subclasses that implement JsonCallback.
 * certificateToJson reads the issuer and subject names, the serial number, the unique-ID bit
 * arrays and the alternative-name collections. Bit arrays become one short string per bit joined
 * together, and each alternative-name entry is stored as its List.toString text.
 */
package app.integrity;

import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CertificateJsonWriter implements JsonCallback {
    public static final String issuerNameKey = StringCodec.decode("8168DD131F6D");
    public static final String issuerAltNamesKey = StringCodec.xorToText(StringCodec.hexToBytes("8168DD131F6D1AC34CB5C466838622C804C69CABBEB6"));
    public static final String issuerUniqueIdKey = StringCodec.xorToText(StringCodec.hexToBytes("8168DD131F6D12CB"));
    public static final String serialNumberKey = StringCodec.xorToText(StringCodec.hexToBytes("9B7EDC0F1B73"));
    public static final String subjectNameKey = StringCodec.xorToText(StringCodec.hexToBytes("9B6ECC0C1F7C2F"));
    public static final String subjectAltNamesKey = StringCodec.xorToText(StringCodec.hexToBytes("9B6ECC0C1F7C2FEE54A4D37A8C933FD717EDB3A7B6A009"));
    public static final String subjectUniqueIdKey = StringCodec.xorToText(StringCodec.hexToBytes("9B6ECC0C1F7C2FE65C"));

    /**
     * A null array, as when the certificate has no unique ID, stays null, and JSONObject.put then
     * removes the key rather than storing a value.
     */
    public final String booleansToString(boolean[] booleans) {
        if (booleans == null) {
            return null;
        }
        StringBuilder value = new StringBuilder();
        for (boolean b : booleans) {
            value.append(StringCodec.decode(b ? "D9" : "D8"));
        }
        return value.toString();
    }

    /**
     * Each alternative-name entry is a List of a type number and a value, stored as text. A null
     * collection, as when the extension is absent, gives an empty array.
     */
    public final JSONArray listsToJson(Collection<List<?>> collections) {
        JSONArray json = new JSONArray();
        if (collections == null) {
            return json;
        }
        for (List<?> item : collections) {
            json.put(item.toString());
        }
        return json;
    }

    public JSONObject certificateToJson(X509Certificate crt) throws JSONException {

        JSONObject json = new JSONObject();

        json.put(issuerNameKey, crt.getIssuerDN().getName());
        json.put(issuerAltNamesKey, issuerAltNamesJson(crt));
        json.put(issuerUniqueIdKey, booleansToString(crt.getIssuerUniqueID()));
        json.put(serialNumberKey, crt.getSerialNumber());
        json.put(subjectNameKey, crt.getSubjectDN().getName());
        json.put(subjectAltNamesKey, subjectAltNamesJson(crt));
        json.put(subjectUniqueIdKey, booleansToString(crt.getSubjectUniqueID()));

        return json;
    }

    /**
     * A parse failure in the extension is swallowed and becomes an empty array, so the rest of the
     * certificate still serializes.
     */
    public final JSONArray issuerAltNamesJson(X509Certificate crt) {
        JSONArray json;
        try {
            json = listsToJson(crt.getIssuerAlternativeNames());
        } catch (Exception ex) {
            json = new JSONArray();
        }
        return json;
    }

    public final JSONArray subjectAltNamesJson(X509Certificate crt) {
        JSONArray json;
        try {
            json = listsToJson(crt.getSubjectAlternativeNames());
        } catch (Exception ex) {
            json = new JSONArray();
        }
        return json;
    }
}
