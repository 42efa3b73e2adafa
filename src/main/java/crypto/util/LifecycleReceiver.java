/*
 * Listens for in-app broadcasts and keeps that listener in step with the process lifecycle. attach
 * registers the receiver, starts the HeartbeatChecker ticking and subscribes to
 * ProcessLifecycleOwner. After that, a pause unregisters and stops the checker, and a resume
 * re-registers and restarts it. onReceive routes each broadcast by the first of three extras it
 * carries. An action extra may touch the checker, a schedule extra schedules one run, and a stop
 * extra may unregister. The registered flag is read and written only inside the synchronized
 * register and unregister, which keeps registration single.
 */
package crypto.util;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import app.integrity.HeartbeatChecker;
import app.integrity.StringCodec;
import app.integrity.StringMatcher;

class LifecycleReceiver extends BroadcastReceiver implements LifecycleEventObserver {

    public static final String ACTION_TOUCH = StringCodec.decode("A059");
    public static final String ACTION_BROADCAST = StringCodec.xorToText(StringCodec.hexToBytes("8B74C3481D7034C854B598468D8622D808EB9CB2B2AA14B7DB5E4915A05A"));
    public static final String EXTRA_ACTION = StringCodec.xorToText(StringCodec.hexToBytes("A958FA2F355104E77A"));
    public static final String EXTRA_SCHEDULE = StringCodec.xorToText(StringCodec.hexToBytes("A958FA2F355104EA6095F5"));
    public static final String EXTRA_STOP = StringCodec.xorToText(StringCodec.hexToBytes("A958FA2F355104FC6C91E24D"));
    /**
     * Broadcasts reach onReceive only when their action equals ACTION_BROADCAST.
     */
    public static final IntentFilter intentFilter = new IntentFilter(ACTION_BROADCAST);
    public final Context context;
    public final HeartbeatChecker callbacks;
    public final ListenerHolder.Notifier notifier;
    public final Lifecycle lifecycle;
    /**
     * Prevents double registration and unregistering a receiver that was never registered.
     */
    public boolean registered = false;

    public LifecycleReceiver(Context context, HeartbeatChecker callbacks, ListenerHolder.Notifier notifier) {
        this.context = context;
        this.callbacks = callbacks;
        this.notifier = notifier;
        this.lifecycle = ProcessLifecycleOwner.get().getLifecycle();
    }

    @Override
    public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
        // On resume the notifier fires before the receiver registers and the callbacks that a
        // pause stopped start again; on pause unregister also stops the callbacks. Other events
        // are ignored.
        switch (event) {
            case ON_RESUME:
                notifier.onComplete();
                register(context);
                // Ticking restarts only when the checker has no pending task, so a resume does not
                // start a second run alongside a pending one.
                if (callbacks != null && callbacks.pendingTask == null)
                    callbacks.startTicking();
                break;

            case ON_PAUSE:
                unregister(context);
                break;

            default:
                break;
        }
    }

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    public final synchronized void register(Context context) {
        if (context == null || registered)
            return;

        // Registering on the application context ties the receiver to the process rather than to
        // the caller's context.
        final Context appContext = context.getApplicationContext();
        if (appContext == null)
            return;

        // From Android 13 the system requires an export flag, and RECEIVER_NOT_EXPORTED keeps
        // other apps from delivering to this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            appContext.registerReceiver(this, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            appContext.registerReceiver(this, intentFilter);
        }

        registered = true;
    }

    /**
     * Only the touch action with a non-null checker calls touch and returns. Any other string, or
     * a missing checker, falls through without touching.
     */
    public final void dispatchAction(String str) {
        if (str.equals(StringCodec.decode("A059"))) {
            if (callbacks != null) {
                callbacks.touch();
                return;
            }
        }
        StringCodec.xorToText(StringCodec.hexToBytes("A059"));
        StringCodec.xorToText(StringCodec.hexToBytes("BD75C5081568358F70929665878138DF06EDDDB4BEA61F8DC8495B52ED11"));
    }

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    public void attach(Context context) {
        if (context != null) {
            register(context);
            if (callbacks != null)
                callbacks.startTicking();
        }

        // A new observer is brought up to the current lifecycle state. If the process is already
        // resumed, ON_RESUME fires at once, and the registered flag makes its second register call
        // a no-op.
        lifecycle.addObserver(this);
    }

    /**
     * The checker is stopped even when nothing was registered or the context is null.
     */
    public synchronized void unregister(Context context) {
        if (context != null && registered) {
            context = context.getApplicationContext();
            if (context != null) {
                context.unregisterReceiver(this);
                registered = false;
            }
        }
        if (callbacks != null)
            callbacks.stop();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null)
            return;

        // The extras are checked in a fixed order: action, then schedule, then stop. If an earlier
        // extra is present but null, the method returns without looking at later ones.
        if (intent.hasExtra(StringCodec.decode("A958FA2F355104E77A"))) {
            String action = intent.getStringExtra(StringCodec.xorToText(StringCodec.hexToBytes("A958FA2F355104E77A")));
            if (action != null) {
                dispatchAction(action);
                return;
            }
            return;
        }
        if (intent.hasExtra(StringCodec.xorToText(StringCodec.hexToBytes("A958FA2F355104EA6095F5")))) {
            String scheduleId = intent.getStringExtra(StringCodec.xorToText(StringCodec.hexToBytes("A958FA2F355104EA6095F5")));
            if (scheduleId != null && callbacks != null) {
                callbacks.scheduleOnce(scheduleId);
                return;
            }
            return;
        }
        if (intent.hasExtra(StringCodec.xorToText(StringCodec.hexToBytes("A958FA2F355104FC6C91E24D")))) {
            String stopEncoded = intent.getStringExtra(StringCodec.xorToText(StringCodec.hexToBytes("A958FA2F355104FC6C91E24D")));
            // Unregisters only when the stop value matches the expected code. Other values are
            // ignored.
            if (stopEncoded != null && StringMatcher.matchesEncoded("AA5C", stopEncoded))
                unregister(context);
        }
    }
}
