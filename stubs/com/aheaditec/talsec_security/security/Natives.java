// Stands in for the integrity library's native checks (native code, not served): a plain stand-in
// whose checks report no finding (null for the lookups, false for root).
package com.aheaditec.talsec_security.security;

import android.content.Context;
import android.util.Pair;

import java.security.cert.X509Certificate;

public final class Natives {
    public static final Natives a = new Natives();

    /** Signature lookup: no finding. */
    public Pair<String, X509Certificate> a(Context context, String[] appHashes) {
        return null;
    }

    /** Installed package against the allowed names: no finding. */
    public String d(Context context, String[] allowedPackages) {
        return null;
    }

    /** Installer against the allowed stores: no finding. */
    public String e(Context context, String[] allowedStores) {
        return null;
    }

    /** Native root probe: none found. */
    public boolean k() {
        return false;
    }
}
