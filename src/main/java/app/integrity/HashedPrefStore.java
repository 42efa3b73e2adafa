package app.integrity;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Private preferences whose keys are stored as their SHA-256 digest.
 */
public class HashedPrefStore {
    public final SharedPreferences prefs;

    public HashedPrefStore(Context context) {
        this.prefs = context.getSharedPreferences(HashedPrefStore.class.getName(), Context.MODE_PRIVATE);
    }

    public final String hashKey(String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return StringCodec.xorToText(digest.digest(key.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean contains(String key) {
        return prefs.contains(hashKey(key));
    }

    public String getString(String key) {
        return prefs.getString(hashKey(key), null);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(hashKey(key), value).apply();
    }
}
