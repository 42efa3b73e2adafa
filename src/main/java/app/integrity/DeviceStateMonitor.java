/*
 * Keeps a snapshot of whether the dispatcher was enabled at construction, alongside public
 * package-tracking fields, and reports itself as not enabled.
 */
package app.integrity;

import common.EventDispatcher;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import crypto.util.AbstractEventLogger;

/**
 * start does nothing, so the package fields keep their initial values. isSecure is read from the
 * gateway once, at construction.
 */
public final class DeviceStateMonitor extends AbstractEventLogger {

    public static final String PREFS_KEY =
            StringDecoder.decode("876DCB14167E22");

    public static final String SERVICE_KEY = StringDecoder.xorToText(
            StringDecoder.hexToBytes("8975CA1415763F8148B5C4658B8138D70EE6D39582962EA1F3737E30866D1204BF52E0223548"));

    public final boolean isSecure;
    /**
     * The tracking fields are public and mutable: the set and list start empty, lastCheckTime
     * starts at 0 and firstRun starts at true.
     */
    public Set<String> knownPackages = new HashSet<>();
    public long lastCheckTime = 0;
    public List<String> packageList = new ArrayList<>();
    public boolean firstRun = true;
    /**
     * The context comes from construction. start receives its own context argument and leaves it
     * unused.
     */
    public final Context context;

    public DeviceStateMonitor(EventDispatcher gateway, Context context) {
        super(gateway);
        this.context = context;
        this.isSecure = gateway.isEnabled();
    }

    @Override
    public void start(Context context) {

    }

    @Override
    public boolean isEnabled() {
        return false;
    }
}
