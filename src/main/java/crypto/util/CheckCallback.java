package crypto.util;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import app.broadcast.BroadcastHelper;
import app.guard.ActionReceiver;
import app.guard.Finding;
import app.integrity.StringCodec;

/**
 * The checks' join to the app: their senders (putValue, report, setSessionState, handleFindings)
 * send the command that ActionReceiver matches, through BroadcastHelper. The levels the checks read
 * come from the configured IntSource; the levels they set are kept as the last ones set.
 */
public class CheckCallback {
    public final Context context;
    public final IntSource source;
    public final ListenerHolder.Callback listener;
    public final Levels levels = new Levels();
    public Integer lastState;
    public Integer lastBegin;
    public Integer lastSessionId;

    public CheckCallback(Context context, IntSource source, ListenerHolder.Callback listener) {
        this.context = context;
        this.source = source;
        this.listener = listener;
    }

    public ListenerHolder.Callback getListener() {
        return listener;
    }

    public Levels getState() {
        return levels;
    }

    public Levels getSession() {
        return levels;
    }

    public Levels getConfig() {
        return levels;
    }

    public void setState(Integer level) {
        lastState = level;
    }

    public void begin(Integer level) {
        lastBegin = level;
    }

    public void setSessionId(Integer level) {
        lastSessionId = level;
    }

    public void putValue(Integer level, String command) {
        send(command, null);
    }

    public void report(Integer level, String command) {
        send(command, null);
    }

    public void setSessionState(Integer level, String command) {
        send(command, null);
    }

    public void handleFindings(String command, ArrayList<Finding> findings) {
        send(command, findings);
    }

    public final void send(String command, ArrayList<Finding> findings) {
        Intent intent = new Intent(ActionReceiver.ACTION_COMMAND);
        intent.putExtra(ActionReceiver.EXTRA_COMMAND, command);
        if (findings != null) {
            intent.putParcelableArrayListExtra(StringCodec.xorToText(StringCodec.hexToBytes("A55AE2313B4D1EF0719EF047")), findings);
        }
        BroadcastHelper.getInstance(context).sendBroadcast(intent);
    }

    /**
     * The levels of the state, session and configuration, read from the IntSource on each call.
     */
    public final class Levels {
        public Integer getValue() { return source.getAlert(); }

        public Integer getCurrentKey() { return source.getFatal(); }

        public Integer getCurrentValue() { return source.getInfo(); }

        public Integer getId() { return source.getWarning(); }

        public Integer deviceCheck() { return source.getCritical(); }

        public Integer settingCheck() { return source.getEmergency(); }

        public Integer getSessionId() { return source.getDefault(); }

        public Integer getMode() { return source.getMinimum(); }
    }
}
