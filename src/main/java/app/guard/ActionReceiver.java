/*
 * Turns command broadcasts into listener callbacks. register() subscribes this receiver through
 * BroadcastHelper for one action, and onReceive() reads a string command extra, resolves it to an
 * index from 0 to 12 and calls the matching method. Indexes 0 to 7 and 12 go to the required
 * ThreatListener, while 8 to 11 go to the optional StatusListener and are dropped when it is null.
 * A command that matches no case is ignored, and unregister() with the same instance stops
 * delivery.
 */
package app.guard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;

import app.broadcast.BroadcastHelper;
import app.integrity.StringCodec;
import app.integrity.StringMatcher;

import java.util.List;

public class ActionReceiver extends BroadcastReceiver {

    /**
     * Key of the string extra that carries the command name; onReceive() drops any intent that
     * lacks it.
     */
    public static final String EXTRA_COMMAND = StringCodec.decode("A155E829255B1AFB79");

    /**
     * Public action constant; register() builds its IntentFilter from its own encoded literal
     * rather than from this field.
     */
    public static final String ACTION_COMMAND = StringCodec.xorToText(StringCodec.hexToBytes(
            "BC5AE2353F5C04E67696F9"));

    /**
     * Required target for threat callbacks; the constructor rejects null, so onReceive() calls it
     * without a check.
     */
    public final ThreatListener listener;
    /**
     * Optional target for status callbacks; when it is null, commands 8 to 11 do nothing.
     */
    public final StatusListener statusListener;

    /**
     * Create a ActionReceiver instance.
     *
     * @param listener ThreatListener instance
     * @param statusListener StatusListener instance
     */
    public ActionReceiver(@NonNull ThreatListener listener, StatusListener statusListener) {
        // Failing here means a missing listener shows up at construction rather than as a
        // NullPointerException inside onReceive().
        if (listener == null) {
            throw new IllegalArgumentException(
                    StringCodec.decode("AB7AC20A187E38C44BF0D5698C9C24CA41EA98E6B5B0168890"));
        }
        this.listener = listener;
        this.statusListener = statusListener;
    }

    /**
     * Registers this receiver for the command action.
     *
     * @param context The context.
     */
    public void register(Context context) {
        if (context == null) {
            throw new IllegalArgumentException(
                    StringCodec.decode("AB74C0121F672F8F5BB1D8668D866BDC04A893B3B7A954"));
        }
        // Registration goes through BroadcastHelper, so unregister() must use the same helper and
        // this same receiver instance for delivery to stop.
        BroadcastHelper.getInstance(context).registerReceiver(this,
                new IntentFilter(StringCodec.decode("BC5AE2353F5C04E67696F9")));
    }

    /**
     * Unregisters this receiver.
     *
     * @param context The context.
     */
    public void unregister(Context context) {
        // Unlike register(), a null context is ignored here instead of rejected, so teardown code
        // can call this without checking first.
        if (context != null) {
            BroadcastHelper.getInstance(context).unregisterReceiver(this);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Null intents and intents without the command extra return before any lookup.
        if (intent == null || !intent.hasExtra(EXTRA_COMMAND)) {
            return;
        }
        String command = intent.getStringExtra(
                StringCodec.xorToText(StringCodec.hexToBytes("A155E829255B1AFB79")));
        if (context == null) {
            return;
        }
        // The command is matched by its hash code first, then against its encoded name.
        int index = -1;
        // Two different strings can share a hash code, so each case still confirms the full name
        // with StringMatcher. A failed check leaves index at -1, which the second switch ignores.
        // The indexes do not follow case order; for example, hash 16959148 gives index 7 and so
        // leads to onTamperDetected().
        switch (command.hashCode()) {
            case 16959148:
                if (StringMatcher.matchesEncoded("8779C813097C3ADB51BFD84191813EDB12", command)) {
                    index = 7;
                }
                break;
            case -1016680094:
                if (StringMatcher.matchesEncoded("8C7ED80F197A19C656B4DF6685", command)) {
                    index = 6;
                }
                break;
            case -536190132:
                if (StringMatcher.matchesEncoded("9C7AC3161F6D", command)) {
                    index = 3;
                }
                break;
            case -429080147:
                if (StringMatcher.matchesEncoded("987ADD1519703FCA67A3D37C", command)) {
                    index = 8;
                }
                break;
            case -261190540:
                if (StringMatcher.matchesEncoded("9A74C112", command)) {
                    index = 0;
                }
                break;
            case 1199852718:
                if (StringMatcher.matchesEncoded("8C7ECC131D", command)) {
                    index = 1;
                }
                break;
            case -1037548416:
                if (StringMatcher.matchesEncoded("8074C10D09", command)) {
                    index = 5;
                }
                break;
            case 1963556594:
                if (StringMatcher.matchesEncoded("A04CF1041B7C30CA5C8FDD6D9B813FD113ED", command)) {
                    index = 9;
                }
                break;
            case 2096803015:
                if (StringMatcher.matchesEncoded("857AC2111B6D3E", command)) {
                    index = 12;
                }
                break;
            case -500305975:
                if (StringMatcher.matchesEncoded("9B62DD121F720DFF76", command)) {
                    index = 11;
                }
                break;
            case -753241256:
                if (StringMatcher.matchesEncoded("8D76DB0A1B6B34DD", command)) {
                    index = 2;
                }
                break;
            case -1156499409:
                if (StringMatcher.matchesEncoded("9D75DA140F6C2FCA5C99D87B969327D200FC94A9B5961591CC4F5A", command)) {
                    index = 4;
                }
                break;
            case 873477502:
                if (StringMatcher.matchesEncoded("8C7ED82B157B3E", command)) {
                    index = 10;
                }
                break;
            default:
                break;
        }
        // The index picks the callback: 0 to 7 map one to one onto the ThreatListener detection
        // methods, 8 to 11 onto StatusListener, and 12 onto a findings report.
        switch (index) {
            case 0:
                listener.onSignatureChanged();
                break;
            case 1:
                listener.onRootDetected();
                break;
            case 2:
                listener.onPrivilegeEscalation();
                break;
            case 3:
                listener.onEmulatorDetected();
                break;
            case 4:
                listener.onHookDetected();
                break;
            case 5:
                listener.onDebuggerDetected();
                break;
            case 6:
                listener.onPassiveDetected();
                break;
            case 7:
                listener.onTamperDetected();
                break;
            case 8:
                // StatusListener is optional, so each status case checks it for null and otherwise
                // drops the command.
                if (statusListener != null) {
                    statusListener.onKillRequested();
                }
                break;
            case 9:
                if (statusListener != null) {
                    statusListener.onStatusRefresh();
                }
                break;
            case 10:
                if (statusListener != null) {
                    statusListener.onStatusPaused();
                }
                break;
            case 11:
                if (statusListener != null) {
                    statusListener.onListenerReset();
                }
                break;
            case 12:
                // The findings come from a separate parcelable list extra; a missing or empty list
                // produces no callback.
                List<Finding> threats = intent.getParcelableArrayListExtra(StringCodec.xorToText(StringCodec.hexToBytes(
                        "A55AE2313B4D1EF0719EF047")));
                if (threats != null && !threats.isEmpty()) {
                    listener.onThreatsReported(threats);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Receives the threat callbacks dispatched by {@link ActionReceiver}.
     */
    public interface ThreatListener {

        void onTamperDetected();

        void onRootDetected();

        void onPrivilegeEscalation();

        void onEmulatorDetected();

        void onPassiveDetected();

        void onDebuggerDetected();

        void onHookDetected();

        void onSignatureChanged();

        /**
         * @param threats the reported findings
         */
        void onThreatsReported(List<Finding> threats);
    }

    /**
     * Receives the status callbacks dispatched by {@link ActionReceiver}.
     */
    public interface StatusListener {
        /**
         * Each method here is reached only when a non-null StatusListener was passed to the
         * ActionReceiver constructor.
         */
        void onStatusRefresh();

        void onListenerReset();

        void onStatusPaused();

        void onKillRequested();
    }
}
