/*
 * Turns a ListenerHolder's listener into a one-entry JSON object that maps its key name to its
 * value name, or gives an empty object when the holder has no listener.
 */
package app.integrity;

import org.json.JSONException;
import org.json.JSONObject;

import crypto.util.ListenerHolder;

public class ListenerJson {
    public JSONObject toJson(ListenerHolder holder) throws JSONException {
        JSONObject json = new JSONObject();
        ListenerHolder.Callback listener = holder.getListener();
        if (listener != null) {
            json.put(listener.getKeyName(), listener.getValueName());
        }
        return json;
    }
}
