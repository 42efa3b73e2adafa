/*
 * A check that reports whether it is enabled and runs when given a Context.
 */
package app.integrity;

import android.content.Context;

public interface Startable {
    boolean isEnabled();

    void start(Context context);
}
