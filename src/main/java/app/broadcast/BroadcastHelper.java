/*
 * Keeps receiver and filter pairs behind one process-wide instance and delivers matching intents
 * by posting onReceive to the main looper. Registration, removal and matching lock on the
 * instance, and delivery is queued after the lock is released.
 */
package app.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * In-app broadcaster: intents sent here reach only the receivers registered here, on the main
 * thread, and never leave the process.
 */
public final class BroadcastHelper {
    private static BroadcastHelper instance;

    private final Context appContext;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Object[]> receivers = new ArrayList<>();

    private BroadcastHelper(Context appContext) {
        this.appContext = appContext;
    }

    public static synchronized BroadcastHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so the instance outlives any activity; the given
            // context is used if that is null.
            Context app = context.getApplicationContext();
            instance = new BroadcastHelper(app != null ? app : context);
        }
        return instance;
    }

    public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        receivers.add(new Object[] {receiver, filter});
    }

    public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
        // Removal compares by identity; a receiver registered twice has two entries, gets each
        // intent twice, and one call removes both.
        receivers.removeIf(entry -> entry[0] == receiver);
    }

    /**
     * Queues the intent for every receiver whose filter holds its action; returns whether any did.
     */
    public boolean sendBroadcast(Intent intent) {
        List<BroadcastReceiver> targets = new ArrayList<>();
        synchronized (this) {
            for (Object[] entry : receivers) {
                if (((IntentFilter) entry[1]).hasAction(intent.getAction())) {
                    targets.add((BroadcastReceiver) entry[0]);
                }
            }
        }
        for (BroadcastReceiver receiver : targets) {
            // Targets are fixed before posting, so a receiver unregistered after this call still
            // receives this intent.
            mainHandler.post(() -> receiver.onReceive(appContext, intent));
        }
        // True means at least one filter matched, not that onReceive has run yet.
        return !targets.isEmpty();
    }
}
