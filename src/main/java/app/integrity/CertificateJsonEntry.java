/*
 * Writes one certificate's JSON form into a target object under a name chosen by the caller, using
 * the conversion from CertificateJsonWriter. When the certificate is null, onJsonReady leaves the
 * target untouched.
 */
package app.integrity;

import java.security.cert.X509Certificate;

import org.json.JSONException;
import org.json.JSONObject;

public class CertificateJsonEntry extends CertificateJsonWriter {
    public final String entryName;
    public final X509Certificate certificate;

    public CertificateJsonEntry(String entryName, X509Certificate certificate) {
        this.entryName = entryName;
        this.certificate = certificate;
    }

    @Override
    public void onJsonReady(JSONObject targetJson) throws JSONException {
        if (certificate != null) {
            JSONObject certificateJson = certificateToJson(certificate);
            targetJson.put(entryName, certificateJson);
        }
    }
}
