// Stands in for the integrity library's native setup entry (native code, not served): a plain
// stand-in that keeps the application context and does no native work.
package com.aheaditec.talsec_security.security.api;

import android.content.Context;

public final class Natives {
    public static final Natives a = new Natives();

    public volatile Context context;

    public void a(Context context) {
        this.context = context.getApplicationContext();
    }
}
