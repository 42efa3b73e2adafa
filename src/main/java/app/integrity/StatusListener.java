package app.integrity;

/**
 * Callback that receives a single integer result code.
 */
public interface StatusListener {
    void onResult(int result);
}
