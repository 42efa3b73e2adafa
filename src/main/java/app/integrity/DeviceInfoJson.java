/*
 * Builds a small JSON object of the OS release string, manufacturer and model read from
 * android.os.Build.
 */
package app.integrity;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceInfoJson {
    public static final String osVersionKey = StringCodec.decode("8768F803086C32C056");
    public static final String manufacturerKey = StringCodec.xorToText(StringCodec.hexToBytes("857AC0131C7E38DB4DA2D37A"));
    public static final String modelKey = StringCodec.xorToText(StringCodec.hexToBytes("8574CA0316"));

    /**
     * Build fields are read on every call. The model key is computed inline from the same input
     * that defines modelKey.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject device = new JSONObject();
        device.put(osVersionKey, Build.VERSION.RELEASE);
        device.put(manufacturerKey, Build.MANUFACTURER);
        device.put(StringCodec.xorToText(StringCodec.hexToBytes("8574CA0316")), Build.MODEL);
        return device;
    }
}
