/*
 * Adapts AbstractFlagHandler so start forwards to execute, and exposes applyState, timeAndRun and
 * addPrimaryPair to subclasses under other names.
 */
package app.integrity;

import android.content.Context;

import common.EventDispatcher;
import crypto.util.CheckCallback;

/**
 * AbstractFlagHandler whose start runs execute.
 */
public abstract class BaseCheck extends AbstractFlagHandler {

    public BaseCheck(EventDispatcher host, CheckCallback store) {
        super(host, store);
    }

    public abstract void execute(Context context);

    @Override
    public void start(Context context) {
        execute(context);
    }

    public void applyUpdate(CheckResult result) {
        applyState(result);
    }

    public CheckResult evaluate(Task task) {
        // Returns the result that timeAndRun builds from the task; the caller still has to pass it
        // to applyUpdate.
        return timeAndRun(task);
    }

    public void logEvent(String key, String value) {
        addPrimaryPair(key, value);
    }
}
