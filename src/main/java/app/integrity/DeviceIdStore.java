/*
 * Keeps a per-install random UUID and one Base64-encoded byte array in the preference store
 * inherited from HashedPrefStore. It also exposes a path from an AssetFileExtractor. The UUID is
 * generated and written on the first construction, and read back on every later one.
 */
package app.integrity;

import android.content.Context;
import android.util.Base64;

import java.util.UUID;

public final class DeviceIdStore extends HashedPrefStore {
    public static final String UUID_KEY = StringCodec.decode("8175DD121B7138CA71B4");
    public static final String BYTES_KEY = StringCodec.xorToText(StringCodec.hexToBytes("8E77CF0109"));
    public final String uuid;
    public final AssetFileExtractor tokenStore;

    public DeviceIdStore(Context ctx) {
        super(ctx);
        if (!contains(UUID_KEY)) {
            uuid = UUID.randomUUID().toString();
            putString(UUID_KEY, uuid);

        } else {
            uuid = getString(UUID_KEY);
        }
        tokenStore = new AssetFileExtractor(ctx);
    }

    public void saveKey(byte[] keyBytes) {
        // NO_WRAP keeps the encoded text on a single line; loadKey decodes with the same flag, so
        // the bytes round-trip unchanged.
        String b64 = Base64.encodeToString(keyBytes, Base64.NO_WRAP);
        putString(BYTES_KEY, b64);
    }

    public String getToken() {
        return this.tokenStore.getPath();
    }

    public byte[] loadKey() {
        // When nothing has been saved, this returns a new two-byte array instead of null, so
        // callers never receive null from this method.
        if (!contains(BYTES_KEY)) return new byte[2];
        String b64 = getString(BYTES_KEY);
        return Base64.decode(b64, Base64.NO_WRAP);
    }
}
