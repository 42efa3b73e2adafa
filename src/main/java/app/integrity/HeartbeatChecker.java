/*
 * Watches for gaps between heartbeats. Callers stamp lastTouch with touch(). After startTicking,
 * one scheduler thread calls tick, which reports a failure if more than 10 seconds have passed
 * since the last touch. scheduleOnce reports a given key on a fresh thread. Both paths build a
 * CheckResult while holding this object's monitor and publish it under KEY_TIMEOUT. publish
 * flushes with the configured session id when the result has any flag. stop cancels the periodic
 * task and shuts the scheduler down.
 */
package app.integrity;

import common.EventDispatcher;
import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import crypto.util.AbstractEventLogger;
import crypto.util.CheckCallback;

public class HeartbeatChecker extends AbstractEventLogger {

    public static final String KEY_TIMEOUT = StringCodec.xorToText(StringCodec.hexToBytes("8574C00F0E7029C656B7"));
    public static final String KEY_TIME = StringCodec.decode("A059");

    public ScheduledExecutorService scheduler;
    public ScheduledFuture<?> pendingTask;
    public final CheckCallback settings;
    /**
     * volatile because touch writes it from caller threads while tick reads it on the scheduler
     * thread. It is set at construction, so the first tick measures from creation time if touch
     * was never called.
     */
    public volatile long lastTouch = System.currentTimeMillis();

    public HeartbeatChecker(EventDispatcher session, CheckCallback settings) {
        super(session);
        this.settings = settings;
    }

    private CheckResult reportError(String key) {
        addPrimaryPair(StringCodec.decode("8D63CB050F6B32C05683C2699697"),key);
        // Only the first field is false, marking this report as a finding.
        return new CheckResult(false, true, true);
    }

    private void runTask(String key){
        // Synchronizing on this keeps a scheduleOnce report and a scheduled tick from interleaving
        // their record-and-flush steps.
        synchronized (this) {
            CheckResult result = timeAndRun(() -> this.reportError(key));
            publish(result);
        }
    }

    /**
     * Reports the given key on a background thread; a null key is ignored.
     * */
    public void scheduleOnce(String key) {
        if (key == null) {
            return;
        }

        new Thread(() -> this.runTask(key)).start();
    }

    private CheckResult checkTimeOnce() {
        boolean timeValid = isClockValid();
        return new CheckResult(timeValid, true, true);
    }

    public final void tick() {
        synchronized (this) {
            CheckResult result = timeAndRun(this::checkTimeOnce);
            publish(result);
        }
    }

    public final boolean isClockValid() {
        long now = System.currentTimeMillis();
        // A lastTouch later than the current time, for example after the clock moved back, is
        // accepted as valid. The two decode calls here discard their results.
        if (lastTouch > now) {
            StringCodec.decode("A059");
            StringCodec.xorToText(StringCodec.hexToBytes("BC72C303296635CC18B9C57B979765904F"));
            return true;
        }
        long diff = now - lastTouch;
        // Example: with the last touch at t=0 and a tick at t=15,000 ms, diff is 15,000, which
        // exceeds 10,000, so the check records a pair and fails.
        if (diff > 10000L) {
            addPrimaryPair(StringCodec.decode("8B74C31615713EC14C98D369908629DB00FC"), StringCodec.xorToText(StringCodec.hexToBytes("A059F128354B04E97785F84C")));
            return false;
        }
        return true;
    }

    public void startTicking() {
        scheduler = Executors.newScheduledThreadPool(1);
        // The first tick runs 15 seconds after start. Later ticks run 10 seconds after the
        // previous one finishes, so a slow tick pushes the following ones later.
        pendingTask = scheduler.scheduleWithFixedDelay(
                this::tick,
                15,
                10,
                TimeUnit.SECONDS
        );
    }

    public void stop() {
        Future pending = this.pendingTask;
        if (pending != null) {
            // cancel(true) may interrupt a tick that is running. Clearing the field makes a second
            // stop call skip this step.
            pending.cancel(true);
            this.pendingTask = null;
        }
        ExecutorService executor = this.scheduler;
        if (executor != null) {
            executor.shutdown();
        }
    }

    @Override
    public boolean isEnabled() {
        // Always reports disabled.
        return false;
    }

    @Override
    public void start(Context ctx){

    }

    public void touch() {
        lastTouch = System.currentTimeMillis();
    }

    public final void publish(CheckResult result) {
        recordResult(KEY_TIMEOUT,result);
        // The flush runs only when the result has at least one flag set; recordResult runs every
        // time.
        if (result.hasAnyFlag()) {
            flushDefault(KEY_TIMEOUT,settings.getConfig().getSessionId());
        }
        result.isSafe();
    }

}
