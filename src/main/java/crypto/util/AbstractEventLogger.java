/*
 * Collects outgoing event entries in two lists, primaryEvents and secondaryEvents, and sends them
 * through the EventDispatcher. The add methods wrap each value in a JsonCallback. flush and
 * flushDefault then pick one of two routes: flushAll hands the live lists to dispatchEvent, and
 * sendPending hands copies to enqueueEvent. Both routes clear the lists after a non-empty send, so
 * the add-then-flush cycle starts empty each time. flushIfChanged also drops a batch equal to the
 * last one it let through. Check results are timed by timeAndRun and recorded in the EventTracker
 * as FLAGGED or CLEAN.
 */
package crypto.util;

import app.integrity.CertificateField;
import app.integrity.CertificateJsonEntry;
import app.integrity.CheckResult;
import common.EventDispatcher;
import app.integrity.EventTracker;
import app.integrity.IncidentIdsPayload;
import app.integrity.IncidentListWriter;
import app.integrity.IncidentLog;
import app.integrity.JsonCallback;
import app.integrity.JsonObjectField;
import app.integrity.JsonStringList;
import app.integrity.NoOpListener;
import common.ProviderState;
import app.integrity.StatusListener;
import app.integrity.Startable;
import app.integrity.StringCodec;
import app.integrity.StringField;
import app.integrity.StringMatcher;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.json.JSONObject;

public abstract class AbstractEventLogger implements Startable {

    public static final String TAG = StringCodec.decode("A175CD0F1E7A35DB74BFD1");
    public final StatusListener sampler;
    public final EventTracker recorder;
    public final EventDispatcher sink;
    /**
     * Holds the first batch argument for dispatchEvent and enqueueEvent. addPrimaryPair,
     * addIntArray, addSet, addJson and addCertificate append to it, and every non-empty send
     * clears it.
     */
    public final List<JsonCallback> primaryEvents = new ArrayList<>();
    /**
     * Holds the second batch argument. addSecondaryPair, addStringList and addCertificateList
     * append to it, and it is cleared together with primaryEvents.
     */
    public final List<JsonCallback> secondaryEvents = new ArrayList<>();
    /**
     * Stays null until the first flushIfChanged call. After that it holds the combined snapshot of
     * the last batch that flushIfChanged let through.
     */
    public List<JsonCallback> previousEvents = null;

    /**
     * The tracker comes from the dispatcher's provider cache, so results recorded here go to that
     * dispatcher's state. The sampler is always a fresh NoOpListener.
     */
    public AbstractEventLogger(EventDispatcher manager) {
        this.sink = manager;
        this.recorder = manager.getProviderCache();
        this.sampler = new NoOpListener();
    }

    /**
     * Measures elapsed time as whole milliseconds by dividing System.nanoTime by 1,000,000. For
     * example, a start of 5,000,000,000 ns and an end of 5,250,000,000 ns give 5000 and 5250, so
     * 250 ms is stored with setTimestamp. The value is a duration, not a clock time.
     */
    public CheckResult timeAndRun(Task task) {
        long startTime = System.nanoTime() / 1000000;
        CheckResult checkResult = task.run();
        long runtime = (System.nanoTime() / 1000000) - startTime;
        checkResult.setTimestamp(runtime);
        return checkResult;
    }

    public final void trackEvent(String provider, ProviderState.Status state, Long timestamp) {
        recorder.track(provider, state, timestamp);
    }

    /**
     * Any flag on the result maps to FLAGGED and none maps to CLEAN. The result's timestamp is
     * passed through unchanged, so for a result from timeAndRun the tracker receives the elapsed
     * milliseconds.
     */
    public void recordResult(String provider, CheckResult checkResult) {
        ProviderState.Status state = checkResult.hasAnyFlag() ? ProviderState.Status.FLAGGED : ProviderState.Status.CLEAN;
        trackEvent(provider, state, checkResult.getTimestamp());
    }

    /**
     * Empty hook that subclasses may override; calling it here has no effect.
     */
    public void onEvent(String eventType, String detail) {
    }

    /**
     * Always sends, with forceSend false, so the level alone picks the route.
     */
    public void flush(String eventType, Integer sampleRateOverride) {
        sendOrFlush(eventType, sampleRateOverride, false);
    }

    /**
     * Same as flush, but a batch equal to the previous one is dropped instead of sent.
     */
    public void flushDefault(String eventType, Integer sampleRateOverride) {
        flushIfChanged(eventType, sampleRateOverride, false);
    }

    public void addPrimaryPair(String key, String value) {
        if (StringMatcher.matchesEncoded("8C7ECC131D", StringCodec.decode("9A7EC2031B6C3E"))) {
            StringCodec.xorToText(StringCodec.hexToBytes("A175CD0F1E7A35DB74BFD1"));
            StringCodec.xorToText(StringCodec.hexToBytes("AB73CB0511513AC25DEA96"));
            StringCodec.xorToText(StringCodec.hexToBytes("C43BC7081C70618F"));
        }
        // The entry is appended whatever the check above returns, and the same holds for every add
        // method below.
        primaryEvents.add(new StringField(key, value));
    }

    public void addSecondaryPair(String key, String value) {
        if (StringMatcher.matchesEncoded("8C7ECC131D", StringCodec.decode("9A7EC2031B6C3E"))) {
            StringCodec.xorToText(StringCodec.hexToBytes("A175CD0F1E7A35DB74BFD1"));
            StringCodec.xorToText(StringCodec.hexToBytes("AE7ECF120F6D3E8F4CB5C57C8B9C2C9E02E098A5B08B1B89DB161F"));
            StringCodec.xorToText(StringCodec.hexToBytes("C43BC7081C70618F"));
        }
        secondaryEvents.add(new StringField(key, value));
    }

    public void addStringList(String key, List<String> list) {
        if (StringMatcher.matchesEncoded("8C7ECC131D", StringCodec.decode("9A7EC2031B6C3E"))) {
            StringCodec.xorToText(StringCodec.hexToBytes("A175CD0F1E7A35DB74BFD1"));
            StringCodec.xorToText(StringCodec.hexToBytes("AE7ECF120F6D3E8F4CB5C57C8B9C2C9E02E098A5B08B1B89DB161F"));
            StringCodec.xorToText(StringCodec.hexToBytes("C43BC7081C70618F"));
            Objects.toString(list);
        }
        secondaryEvents.add(new JsonStringList(key, list));
    }

    public void addIntArray(int[] array) {
        if (StringMatcher.matchesEncoded("8C7ECC131D", StringCodec.decode("9A7EC2031B6C3E"))) {
            StringCodec.xorToText(StringCodec.hexToBytes("A175CD0F1E7A35DB74BFD1"));
            StringCodec.xorToText(StringCodec.hexToBytes("AB73CB0511513AC25DEA966083810DDB00FC88B4BE911F97CA45511B875E323AC43BC7081C70618F"));
        }
        primaryEvents.add(new IncidentIdsPayload(array));
    }

    public void addSet(Set<IncidentLog> set) {
        if (StringMatcher.matchesEncoded("8C7ECC131D", StringCodec.decode("9A7EC2031B6C3E"))) {
            StringCodec.xorToText(StringCodec.hexToBytes("A175CD0F1E7A35DB74BFD1"));
            StringCodec.xorToText(StringCodec.hexToBytes("AB73CB0511513AC25DEA9665839E3CDF13EDADA7B8AE1B83DB5F135CAA512034D23B"));
            Objects.toString(set);
        }
        primaryEvents.add(new IncidentListWriter(set));
    }

    public void addJson(String key, JSONObject json) {
        if (StringMatcher.matchesEncoded("8C7ECC131D", StringCodec.decode("9A7EC2031B6C3E"))) {
            StringCodec.xorToText(StringCodec.hexToBytes("A175CD0F1E7A35DB74BFD1"));
            StringCodec.xorToText(StringCodec.hexToBytes("AB73CB0511513AC25DEA96"));
            StringCodec.xorToText(StringCodec.hexToBytes("C43BC7081C70618F"));
            json.toString();
        }
        primaryEvents.add(new JsonObjectField(key, json));
    }

    public void addCertificate(String key, X509Certificate certificate) {
        if (StringMatcher.matchesEncoded("8C7ECC131D", StringCodec.decode("9A7EC2031B6C3E"))) {
            StringCodec.xorToText(StringCodec.hexToBytes("A175CD0F1E7A35DB74BFD1"));
            StringCodec.xorToText(StringCodec.hexToBytes("AB73CB0511513AC25DEA96"));
            StringCodec.xorToText(StringCodec.hexToBytes("C43BC7081C70618F"));
            certificate.toString();
        }
        primaryEvents.add(new CertificateJsonEntry(key, certificate));
    }

    public void addCertificateList(String key, List<X509Certificate> list) {
        if (StringMatcher.matchesEncoded("8C7ECC131D", StringCodec.decode("9A7EC2031B6C3E"))) {
            StringCodec.xorToText(StringCodec.hexToBytes("A175CD0F1E7A35DB74BFD1"));
            StringCodec.xorToText(StringCodec.hexToBytes("AE7ECF120F6D3E8F4CB5C57C8B9C2C9E02E098A5B08B1B89DB161F"));
            StringCodec.xorToText(StringCodec.hexToBytes("C43BC7081C70618F"));
            Objects.toString(list);
        }
        secondaryEvents.add(new CertificateField(key, list));
    }

    /**
     * A null callback is ignored rather than raising an exception.
     */
    public void notifyListener(ListenerHolder.Callback callback, int event) {
        if (callback != null)
            callback.onSelected(event);
    }

    public void sendOrFlush(String eventType, Integer level, boolean forceSend) {
        // Level 3 dispatches the lists directly; any other level enqueues copies of them.
        if (!StringMatcher.matchesEncoded("8A7ADD0F19", StringCodec.decode("8A7ADD0F19"))) {
            // A missing level, or any forced send, becomes 3. For example, flush(type, null)
            // dispatches the lists directly.
            if (level == null || forceSend) {
                level = 3;
            }
            // The sampler receives the final level, after any default has been applied, before the
            // batch is routed.
            sampler.onResult(level);
            if (level != 3) {
                sendPending(eventType);
                return;
            }
        }
        flushAll(eventType);
    }

    public void flushIfChanged(String eventType, Integer level, boolean forceSend) {
        // Events identical to the previous batch are dropped instead of sent again.
        ArrayList<JsonCallback> allEvents = new ArrayList<>(primaryEvents.size() + secondaryEvents.size());
        allEvents.addAll(primaryEvents);
        allEvents.addAll(secondaryEvents);
        if (previousEvents == null) {
            previousEvents = allEvents;
            sendOrFlush(eventType, level, forceSend);
            return;
        }
        // Order is ignored: a previous [a, b] and a current [b, a] have the same size and
        // containsAll holds, so the batch is dropped. Equality depends on each JsonCallback's
        // equals.
        if (previousEvents.size() != allEvents.size() || !previousEvents.containsAll(allEvents)) {
            previousEvents = allEvents;
            sendOrFlush(eventType, level, forceSend);
        }
        else {
            // Clearing the dropped batch keeps its entries from piling up into the next
            // comparison.
            primaryEvents.clear();
            secondaryEvents.clear();
        }
    }

    /**
     * The list objects given to dispatchEvent are cleared as soon as it returns. Anything the
     * dispatcher keeps of them afterwards will see them empty.
     */
    public final void flushAll(String eventType) {
        if (!primaryEvents.isEmpty() || !secondaryEvents.isEmpty()) {
            sink.dispatchEvent(eventType, primaryEvents, secondaryEvents);
            primaryEvents.clear();
            secondaryEvents.clear();
        }
    }

    public void sendPending(String eventType) {
        if (!primaryEvents.isEmpty() || !secondaryEvents.isEmpty()) {
            // Copies are made because the originals are cleared right after enqueueing, and the
            // queued batch must keep its entries.
            ArrayList<JsonCallback> primaryCopy = new ArrayList<>(primaryEvents.size());
            primaryCopy.addAll(primaryEvents);

            ArrayList<JsonCallback> secondaryCopy = new ArrayList<>(secondaryEvents.size());
            secondaryCopy.addAll(secondaryEvents);

            sink.enqueueEvent(eventType, primaryCopy, secondaryCopy);

            primaryEvents.clear();
            secondaryEvents.clear();
        }
    }

    /**
     * Gives true only for levels 3 and above. null and 2 give false, and 3 gives true.
     */
    public boolean isAboveThreshold(Integer level) {
        return level != null && level > 2;
    }

    /**
     * A check whose result timeAndRun times.
     */
    public interface Task {
        CheckResult run();
    }
}
