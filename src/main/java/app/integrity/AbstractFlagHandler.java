/*
 * Base for checks that report a CheckResult through a shared CheckCallback. In applyState the
 * callback's state is first set to its current key and the result is recorded under FLAG_KEY. A
 * result with any flag then triggers flushDefault, and a safe result stores the current key
 * against the same encoded name.
 */
package app.integrity;

import common.EventDispatcher;
import crypto.util.AbstractEventLogger;
import crypto.util.CheckCallback;

public abstract class AbstractFlagHandler extends AbstractEventLogger {

    public static final String FLAG_KEY = StringDecoder.decode("9B62DD121F720DFF76");

    public final CheckCallback store;

    public AbstractFlagHandler(EventDispatcher host, CheckCallback store) {
        super(host);
        this.store = store;
    }

    public void applyState(CheckResult result) {
        store.setState(store.getState().getCurrentKey());
        recordResult(FLAG_KEY, result);
        if(result.hasAnyFlag()) flushDefault(StringDecoder.xorToText(StringDecoder.hexToBytes("9B62DD121F720DFF76")), store.getState().getCurrentKey());
        if(result.isSafe()) store.putValue(store.getState().getCurrentKey(), StringDecoder.xorToText(StringDecoder.hexToBytes("9B62DD121F720DFF76")));
    }
}
