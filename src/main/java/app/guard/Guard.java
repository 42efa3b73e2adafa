/*
 * Static entry point for the guard: configure() prepares SecureStorage and records a given string,
 * while start() checks its inputs and replaces the shared GuardHolder.guard with a new
 * GuardFactory instance.
 */
package app.guard;

import android.content.Context;

import com.aheaditec.talsec_security.security.api.Natives;

import app.integrity.SecureStorage;
import app.integrity.StringCodec;

import crypto.util.GuardFactory;

public final class Guard extends GuardHolder {

    public static void configure(Context context, String str) {
        if (str == null) {
            throw new IllegalArgumentException(StringCodec.decode("B87ACD0D1B783EE159BDD328819325D00EFCDDA4BEE51491D24011"));
        }
        // Uses the shared SecureStorage instance, so every call to configure() acts on the same
        // stores.
        SecureStorage storage = SecureStorage.instance;
        storage.initStores(context);
        storage.markChecked(str);
    }

    public static void start(Context context, Config config) {

        if (context == null) {
            throw new IllegalArgumentException(StringCodec.decode("AB74C0121F672F8F5BB1D8668D866BDC04A893B3B7A954"));
        } else if (guard == null && config == null) {
            throw new IllegalArgumentException(StringCodec.decode("BC7AC2151F7C7BEC57BED06185D228DF0FE692B2FBA71FC4D0595310ED"));
        } else {
            Natives.a.a(context);
            GuardHolder.guard = GuardFactory.create(context, config);
        }
    }
}
