package app.integrity;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Read access to the named preferences file; names lists the values the file is expected to hold.
 */
public class PrefsFileStore {
    public final SharedPreferences prefs;
    public final String[] names;

    public PrefsFileStore(Context context, String fileName, String[] names) {
        this.prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        this.names = names;
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    public String getString(String key) {
        return prefs.getString(key, null);
    }
}
