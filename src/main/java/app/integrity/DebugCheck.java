/*
 * Runs runtime checks for an attached debugger, a debuggable build flag, hooks and a tracer, and
 * folds them into one CheckResult that is passed to the inherited applyState. start calls
 * checkEnvironment, which runs buildDetectionResult through timeAndRun. Each individual check
 * calls reportError when it fires and returns a boolean.
 */
package app.integrity;

import common.EventDispatcher;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Debug;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import crypto.util.CheckCallback;

public class DebugCheck extends FlagStateHandler {

    public DebugCheck(EventDispatcher host, BitFlagStore store, CheckCallback callback) {
        super(host, store, callback);
    }

    /**
     * The first CheckResult argument is false when the debugger, debuggable or hook check fires.
     * The second is false when a tracer is found, and the third is always true.
     */
    private CheckResult buildDetectionResult(Context context) {
        boolean debuggerDetected = isDebuggerAttached();
        boolean debuggableDetected = isDebuggable(context);
        boolean hookDetected = isHookDetected();

        // The non-short-circuit | makes all three checks run, so each one that fires gets to call
        // reportError even after an earlier one has returned true.
        boolean patched = debuggerDetected | debuggableDetected | hookDetected;
        boolean traced = isTracerAttached();

        return new CheckResult(!patched, !traced, true);
    }

    public void checkEnvironment(Context context) {
        super.applyState(timeAndRun(() -> buildDetectionResult(context)));
    }

    public final boolean isTracerAttached() {
        String key = StringCodec.decode("BC69CF051F6D0BC65C");
        String token;

        // Reads the decoded path line by line with a 1000-character buffer; try-with-resources
        // closes the reader on every exit, including the early returns.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(StringCodec.xorToText(StringCodec.hexToBytes("C76BDC09193028CA54B6997B96933FCB12")))), 1000)) {

            // проверяется только первая строка с нужным префиксом
            while ((token = reader.readLine()) != null) {
                // A line no longer than the key cannot hold a value after it, and skipping it
                // keeps the substring calls below in range.
                if (token.length() <= key.length()) {
                    continue;
                }
                String candidate = token.substring(0, key.length());
                if (candidate.equalsIgnoreCase(key)) {
                    // Skips the key plus one separator character, then trims. For a matching line
                    // ending in a tab and "123", this leaves "123", which decodes to 123 and is
                    // reported. Integer.decode also accepts hex and octal forms, and a non-number
                    // throws into the catch.
                    token = token.substring(key.length() + 1).trim();
                    if (Integer.decode(token) > 0) {
                        reportError(StringCodec.xorToText(StringCodec.hexToBytes("807ADD32087E38CA4A80DF6C")));
                        return true;
                    }
                    return false;
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Returns a constant false, so it never contributes to the patched flag.
     */
    public final boolean isHookDetected() {
        return false;
    }

    public final boolean isDebuggerAttached() {
        if (Debug.isDebuggerConnected()) {
            reportError(StringCodec.decode("8168EA03186A3CC85DA2F5678C9C2EDD15ED99"));
            return true;
        }
        return false;
    }

    @Override
    public void start(Context context) {
        checkEnvironment(context);
    }

    public final boolean isDebuggable(Context context) {
        // Tests the FLAG_DEBUGGABLE bit of the app's own ApplicationInfo, which reflects the
        // manifest's debuggable setting.
        boolean debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        if (debuggable) {
            reportError(StringCodec.decode("8168EF160A7332CC59A4DF678CB427DF06CD93A7B9A91F80"));
            return true;
        }
        return false;
    }
}
