/*
 * Immutable set of three check flags plus an optional timestamp; isSafe and hasAnyFlag derive a
 * verdict from the flags.
 */
package app.integrity;

@SuppressWarnings({"BooleanMethodIsAlwaysInverted", "unused", "FieldCanBeLocal"})
public class CheckResult {
    // Null until setTimestamp is called.
    public Long timestamp = null;
    public final boolean dynamicFlag;
    public final boolean cacheFlag;
    public final boolean fileFlag;

    public CheckResult(boolean dynamicFlag, boolean cacheFlag, boolean fileFlag) {
        this.dynamicFlag = dynamicFlag;
        this.cacheFlag = cacheFlag;
        this.fileFlag = fileFlag;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long ts) {
        this.timestamp = ts;
    }

    // The branch depends only on two constant strings. Example: with dynamicFlag true and
    // cacheFlag false, the first branch returns true and the second returns false.
    public boolean isSafe() {
        if (StringDecoder.decode("8A7ADD0F19").contains(StringDecoder.xorToText(StringDecoder.hexToBytes("8E6EC20A")))) {
            return !(dynamicFlag && cacheFlag);
        }
        return !dynamicFlag;
    }

    /**
     * True when at least one flag is false.
     */
    public boolean hasAnyFlag() {
        return !dynamicFlag || !cacheFlag || !fileFlag;
    }

}
