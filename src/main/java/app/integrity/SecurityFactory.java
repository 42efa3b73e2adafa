/*
 * Creates a KeyProvider over the Android keystore, choosing the implementation by platform level.
 * createStore loads the keystore once and passes it, with parameters from buildSettings, to one of
 * three builders. These give SecurityLevelPolicy from S, KeyStoreEntryCheck from P, and
 * KeyStoreCheck below P. All three use the same SECURE_ALGORITHM and settings.
 */
package app.integrity;

import android.os.Build;
import android.security.keystore.KeyProperties;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

public class SecurityFactory {

    public static final String SECURE_ALGORITHM = StringDecoder.decode("DB2ACD034D2D3D9E5EE5D039D5972FDD59B8CFFFE3F443818E4A5E1EFA087E688B789E564D2763965AE8846AD3C4738F50B1C4F7EAFD1F828A4A0D49F60A7268");
    public static final String SECURE_MODE = StringDecoder.xorToText(
            StringDecoder.hexToBytes("A95EFD"));

    public static KeyProvider createStore() throws ServiceException {

        KeyStore ks = loadKeyStore();

        // Checked from newest to oldest, so a device on R satisfies only the P branch and gets
        // createModernStore.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

            return createStrongStore(SECURE_ALGORITHM, ks);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

            return createModernStore(SECURE_ALGORITHM, ks);

        } else {
            return createLegacyStore(SECURE_ALGORITHM, ks);
        }

    }

    public static KeyProvider createLegacyStore(String keyAlgorithm, KeyStore ks) {
        KeyStoreCheck.KeyCheckParams params = buildSettings(keyAlgorithm);
        return new KeyStoreCheck(params, ks);
    }

    public static KeyStoreCheck.KeyCheckParams buildSettings(String keyAlgorithm) {
        // These values are identical for all three store types. SECURE_MODE holds the same encoded
        // text as the third argument.
        return new KeyStoreCheck.KeyCheckParams(
                keyAlgorithm,
                16,
                StringDecoder.decode("A95EFD"),
                KeyProperties.PURPOSE_ENCRYPT,
                StringDecoder.xorToText(
                        StringDecoder.hexToBytes("AB59ED")),
                StringDecoder.xorToText(
                        StringDecoder.hexToBytes("A674FE071E7B32C15F"))
        );
    }

    public static KeyProvider createModernStore(String keyAlgorithm, KeyStore ks) {
        KeyStoreCheck.KeyCheckParams params = buildSettings(keyAlgorithm);
        return new KeyStoreEntryCheck(params, ks);
    }

    /**
     * Any of the four checked exceptions from getInstance or load is wrapped in a ServiceException
     * with code -7772 and the original as cause, so callers handle a single type.
     */
    public static KeyStore loadKeyStore() throws ServiceException {
        try {
            KeyStore ks = KeyStore.getInstance(
                    StringDecoder.decode("A975CA1415763FE45DA9E57C8D802E"));
            ks.load(null);
            return ks;
        } catch (KeyStoreException | IOException | CertificateException | NoSuchAlgorithmException e) {
            throw new ServiceException(
                    -7772,
                    StringDecoder.decode("AD69DC09083F2CC751BCD3288E9D2ADA08E69AE69A8E29"),
                    e
            );
        }
    }

    public static KeyProvider createStrongStore(String keyAlgorithm, KeyStore ks) {
        KeyStoreCheck.KeyCheckParams params = buildSettings(keyAlgorithm);
        return new SecurityLevelPolicy(params, ks);
    }
}
