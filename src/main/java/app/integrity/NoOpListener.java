/*
 * StatusListener whose onResult ignores every status, for callers that need a listener but take no
 * action.
 */
package app.integrity;

public class NoOpListener implements StatusListener {

    @Override
    public void onResult(int status) {
        //do nothing
    }
}
