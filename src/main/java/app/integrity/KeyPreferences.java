/*
 * Persists two strings in a HashedPrefStore: a device id and a Base64 form of a public key.
 * DeviceKeyManager saves the first serial it sees and each generated public key, then reads them
 * back on later runs to compare.
 */
package app.integrity;

import android.content.Context;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

public class KeyPreferences {

    /**
     * KEY_PREFS_NAME and PUBLIC_KEY_NAME hold the same encoded text as the storage keys used in
     * the methods below, so both must change together.
     */
    public static final String KEY_PREFS_NAME =
            StringDecoder.decode("8A72C00213713CF059BED27A8D9B2FE108EC");
    public static final String PUBLIC_KEY_NAME = StringDecoder.xorToText(StringDecoder.hexToBytes("8A72C00213713CF048A5D4648B9114D504F1"));

    public final HashedPrefStore storage;

    public KeyPreferences(Context context) {
        storage = new HashedPrefStore(context);
    }

    public void saveKey(String deviceId) {
        storage.putString(StringDecoder.decode("8A72C00213713CF059BED27A8D9B2FE108EC"), deviceId);
    }

    public void savePublicKey(PublicKey publicKey) {
        // getEncoded on a public key gives its X.509 form, which loadPublicKey feeds back into an
        // X509EncodedKeySpec. NO_WRAP keeps the text on one line.
        String encoded = Base64.encodeToString(publicKey.getEncoded(), Base64.NO_WRAP);
        storage.putString(StringDecoder.decode("8A72C00213713CF048A5D4648B9114D504F1"), encoded);
    }

    public boolean hasKey() {
        return storage.contains(StringDecoder.decode("8A72C00213713CF059BED27A8D9B2FE108EC"));
    }

    /**
     * Null means no id was ever saved. This is checked with contains before any read.
     */
    public String loadKey() {
        if(!storage.contains(StringDecoder.decode("8A72C00213713CF059BED27A8D9B2FE108EC"))){
            return null;
        }

        return storage.getString(StringDecoder.xorToText(StringDecoder.hexToBytes("8A72C00213713CF059BED27A8D9B2FE108EC")));
    }

    /**
     * Returns null both when nothing is stored and when the decoded bytes cannot be turned into a
     * key of the named algorithm.
     */
    public PublicKey loadPublicKey() {
        if (!storage.contains(StringDecoder.decode("8A72C00213713CF048A5D4648B9114D504F1"))) {
            return null;
        }

        String encoded = storage.getString(StringDecoder.xorToText(StringDecoder.hexToBytes("8A72C00213713CF048A5D4648B9114D504F1")));
        byte[] keyBytes = Base64.decode(encoded, Base64.NO_WRAP);

        try {
            KeyFactory keyFactory = KeyFactory.getInstance(StringDecoder.xorToText(StringDecoder.hexToBytes("BA48EF")));
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
            return keyFactory.generatePublic(keySpec);
        } catch (Exception e) {
            return null;
        }
    }
}
