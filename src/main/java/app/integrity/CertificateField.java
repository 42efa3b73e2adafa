/*
 * Writes a named list of X509 certificates into a JSON object as an array of certificateToJson
 * entries, and compares by name and list.
 */
package app.integrity;

import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CertificateField extends CertificateJsonWriter {
    public final String entryName;
    public final List<X509Certificate> certificates;

    public CertificateField(String entryName, List<X509Certificate> certificates) {
        this.entryName = entryName;
        this.certificates = certificates;
    }

    @Override
    public void onJsonReady(JSONObject targetJson) throws JSONException {
        JSONArray list = new JSONArray();
        // A null list writes an empty array rather than skipping the key.
        if (certificates != null) {
            for (X509Certificate certificate : certificates) {
                // Null entries are skipped, so two certificates with a null between them give a
                // two-element array.
                if (certificate != null) list.put(certificateToJson(certificate));
            }
        }
        // Replaces any earlier value under the same name.
        targetJson.put(entryName, list);
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hashCode both use name and list, so equal fields hash alike.
        return o instanceof CertificateField && Objects.equals(entryName, ((CertificateField) o).entryName)
                && Objects.equals(certificates, ((CertificateField) o).certificates);
    }

    @Override
    public int hashCode() {
        return Objects.hash(entryName, certificates);
    }
}
