/*
 * Keeps a single string in a private preferences file that is named after the class's full name,
 * under a key that is the class's simple name.
 */
package app.integrity;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One persisted value, for example the package an earlier check found.
 */
public class TokenStore {
    public final SharedPreferences prefs;

    public TokenStore(Context context) {
        this.prefs = context.getSharedPreferences(TokenStore.class.getName(), Context.MODE_PRIVATE);
    }

    public String getValue() {
        // Returns null while nothing is stored or after clearValue.
        return prefs.getString(TokenStore.class.getSimpleName(), null);
    }

    public void setValue(String value) {
        // apply writes to disk asynchronously, but the in-memory value changes at once, so
        // getValue sees it right away; a null value removes the key.
        prefs.edit().putString(TokenStore.class.getSimpleName(), value).apply();
    }

    public void clearValue() {
        prefs.edit().remove(TokenStore.class.getSimpleName()).apply();
    }
}
