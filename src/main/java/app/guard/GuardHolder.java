/*
 * Holds the one shared GuardFactory that Guard.start() assigns and each later start() replaces.
 */
package app.guard;

import android.annotation.SuppressLint;

import crypto.util.GuardFactory;

public abstract class GuardHolder {

    @SuppressLint("StaticFieldLeak")
    public static GuardFactory guard;
}
