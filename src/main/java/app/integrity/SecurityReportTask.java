/*
 * Base for checks that report a CheckResult into the current session and persist single bits
 * through BitFlagStore. Subclasses compute a result and call reportResult, which notifies the
 * session listener, stamps the session id, records the result, and may then flush it or mark the
 * session state. storeFlag and setVerifyEnabled each write one named flag.
 */
package app.integrity;

import common.EventDispatcher;
import crypto.util.AbstractEventLogger;
import crypto.util.CheckCallback;

public abstract class SecurityReportTask extends AbstractEventLogger {
    public final BitFlagStore prefs;
    public final CheckCallback sessionStore;
    public static final String sessionKey = StringCodec.decode("9D75DA140F6C2FCA5C99D87B969327D200FC94A9B5961591CC4F5A");
    public static final String resultKey = StringCodec.xorToText(StringCodec.hexToBytes("9D75C1001C7638C659BCE57C8D802E"));

    public SecurityReportTask(EventDispatcher tracker, BitFlagStore prefs, CheckCallback sessionStore) {
        super(tracker);
        this.prefs = prefs;
        this.sessionStore = sessionStore;
    }

    /**
     * Enablement depends on isAboveThreshold applied to the current session id from sessionStore.
     */
    @Override
    public boolean isEnabled() {
        return isAboveThreshold(sessionStore.getSession().getId());
    }

    /**
     * The listener is notified with code 32 first, and the session id is saved before the result
     * is recorded. hasAnyFlag and isSafe are tested separately, so flushing and marking the
     * session state each have their own condition.
     */
    public void reportResult(CheckResult result) {
        notifyListener(sessionStore.getListener(), 32);

        sessionStore.setSessionId(sessionStore.getSession().getId());
        recordResult(StringCodec.decode("9D75C1001C7638C659BCE57C8D802E"), result);
        if (result.hasAnyFlag()) {
            flush(StringCodec.xorToText(StringCodec.hexToBytes("9D75C1001C7638C659BCE57C8D802E")), sessionStore.getSession().getId());
        }
        if (result.isSafe()) {
            sessionStore.setSessionState(
                    sessionStore.getSession().getId(),
                    StringCodec.xorToText(StringCodec.hexToBytes("9D75DA140F6C2FCA5C99D87B969327D200FC94A9B5961591CC4F5A")));
        }
    }

    public void storeFlag(boolean flag) {
        prefs.setFlag(StateKeys.Flags.sessionFlag, flag);
    }

    public void setVerifyEnabled(boolean enabled) {
        prefs.setFlag(StateKeys.Flags.VERIFY, enabled);
    }
}
