package app.integrity;

import android.content.Context;

/**
 * The library's store: initStores opens it, markChecked records a string with the time it was
 * marked.
 */
public final class SecureStorage {
    public static final SecureStorage instance = new SecureStorage();

    public HashedPrefStore store;

    public synchronized void initStores(Context context) {
        if (store == null) {
            store = new HashedPrefStore(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
    }

    public synchronized void markChecked(String value) {
        if (store == null) {
            throw new IllegalStateException();
        }
        store.putString(value, Long.toString(System.currentTimeMillis()));
    }
}
