// Stands in for androidx.lifecycle-process's ProcessLifecycleOwner (an AAR, not served here): the
// process is resumed while any activity is resumed and paused when the last one pauses; observers
// hear the events as LifecycleEventObservers.
package androidx.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public final class ProcessLifecycleOwner implements LifecycleOwner {
    private static final ProcessLifecycleOwner INSTANCE = new ProcessLifecycleOwner();

    private final ProcessLifecycle lifecycle = new ProcessLifecycle();
    private int resumed = 0;
    private boolean attached = false;

    public static ProcessLifecycleOwner get() {
        return INSTANCE;
    }

    /** Follows the activities of the context's application; later calls do nothing. */
    public synchronized void init(Context context) {
        Context app = context.getApplicationContext();
        if (attached || !(app instanceof Application)) return;
        attached = true;
        ((Application) app).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(@NonNull Activity a, Bundle b) { lifecycle.moveTo(Lifecycle.Event.ON_CREATE); }
            @Override public void onActivityStarted(@NonNull Activity a) { lifecycle.moveTo(Lifecycle.Event.ON_START); }
            @Override public void onActivityResumed(@NonNull Activity a) {
                if (resumed++ == 0) lifecycle.moveTo(Lifecycle.Event.ON_RESUME);
            }
            @Override public void onActivityPaused(@NonNull Activity a) {
                // ON_PAUSE goes out at once here, while the real owner delays it by about 700 ms.
                if (resumed > 0 && --resumed == 0) lifecycle.moveTo(Lifecycle.Event.ON_PAUSE);
            }
            // ON_STOP is never sent here, while the real owner sends it when the last activity
            // stops.
            @Override public void onActivityStopped(@NonNull Activity a) { }
            @Override public void onActivitySaveInstanceState(@NonNull Activity a, @NonNull Bundle b) { }
            @Override public void onActivityDestroyed(@NonNull Activity a) { }
        });
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    private final class ProcessLifecycle extends Lifecycle {
        private final List<LifecycleEventObserver> observers = new ArrayList<>();
        private State state = State.CREATED;

        @Override
        public synchronized void addObserver(@NonNull LifecycleObserver observer) {
            // Other observer kinds are dropped and new observers hear no past events, unlike
            // LifecycleRegistry, which brings each one up to the current state.
            if (observer instanceof LifecycleEventObserver) observers.add((LifecycleEventObserver) observer);
        }

        @Override
        public synchronized void removeObserver(@NonNull LifecycleObserver observer) {
            observers.remove(observer);
        }

        @NonNull
        @Override
        public State getCurrentState() {
            return state;
        }

        void moveTo(Event event) {
            List<LifecycleEventObserver> current;
            synchronized (this) {
                if (event.getTargetState() == state) return;
                state = event.getTargetState();
                current = new ArrayList<>(observers);
            }
            for (LifecycleEventObserver observer : current) {
                observer.onStateChanged(ProcessLifecycleOwner.this, event);
            }
        }
    }
}
