/*
 * Extends the base device-info JSON into the full report payload. It adds the request profile,
 * client and listener data, network state and challenge, plus an optional signer key, an optional
 * nonce and two gated extra fields. The constructor only stores references, so toJson reads the
 * profile, runtime holder and network tracker fresh on each call.
 */
package app.integrity;

import org.json.JSONException;
import org.json.JSONObject;

import crypto.util.ListenerHolder;

public abstract class DeviceReportPayload extends BaseDeviceInfo {
    public static final String appInfoKey = StringCodec.decode("8C7ED80F197A08DB59A4D3");
    public static final String platformKey = StringCodec.xorToText(StringCodec.hexToBytes("9B7FC5350E7E2FCA"));
    public static final String deviceKey = StringCodec.xorToText(StringCodec.hexToBytes("896BDE2F147934"));
    public static final String sourceKey = StringCodec.xorToText(StringCodec.hexToBytes("8B73CB05116C"));
    public static final String installerKey = StringCodec.xorToText(StringCodec.hexToBytes("9F7ADA05127A29E259B9DA"));
    public static final String sessionIdKey = StringCodec.xorToText(StringCodec.hexToBytes("9B7EDD15137035E65C"));
    public static final String osKey = StringCodec.xorToText(StringCodec.hexToBytes("9B7FC536167E2FC957A2DB"));
    public static final String signerKey = StringCodec.xorToText(StringCodec.hexToBytes("9B7FC52F1E7A35DB51B6DF6D90"));
    public static final String extraKey = StringCodec.xorToText(StringCodec.hexToBytes("8B74C00013780DCA4AA3DF678C"));
    public static final String customDataKey = StringCodec.xorToText(StringCodec.hexToBytes("8C62C007177638EC57BED06185A42ECC12E192A8"));
    public final AppRequest deviceProfile;
    public final ListenerHolder runtimeInfo;
    public final EventTracker networkState;

    public final String customTag;

    public DeviceReportPayload(AppRequest deviceProfile, ListenerHolder runtimeInfo, EventTracker networkState, String customTag, boolean reportEmulated) {

        super(deviceProfile, reportEmulated);
        this.deviceProfile = deviceProfile;
        this.runtimeInfo = runtimeInfo;
        this.networkState = networkState;
        this.customTag = customTag;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        // Starts from the base class's JSON, so keys added here sit beside its own and replace any
        // with the same name.
        JSONObject json = super.toJson();

        json.put(StringCodec.decode("896BDE2F147934"), new RequestJsonBuilder().toJson(deviceProfile));
        json.put(StringCodec.xorToText(StringCodec.hexToBytes("8C7ED80F197A08DB59A4D3")), new PayloadBuilder().toJson(runtimeInfo.getClient()));
        json.put(platformKey, new ListenerJson().toJson(runtimeInfo));
        json.put(sourceKey, networkState.toJson());
        json.put(sessionIdKey, deviceProfile.getChallenge());

        json.put(osKey, StringCodec.xorToText(StringCodec.hexToBytes("AE77DB120E7A29")));
        // The signer key and nonce are added only when non-null, which keeps them out of the
        // payload instead of writing null.
        if (deviceProfile.getAppInfo().getPrimaryKey() != null) {
            json.put(signerKey, deviceProfile.getAppInfo().getPrimaryKey());
        }
        if (deviceProfile.getNonce() != null) {
            json.put(installerKey, deviceProfile.getNonce());
        }
        // The extra and custom fields depend on StringMatcher.matchesEncoded with fixed arguments,
        // so whether they appear is decided inside that matcher; customTag must also be non-null.
        if (StringMatcher.matchesEncoded("8E6EC20A", StringCodec.xorToText(StringCodec.hexToBytes("8A7ADD0F19"))) && StringCodec.xorToText(StringCodec.hexToBytes("866EC20A")) != null) {
            json.put(extraKey, StringCodec.xorToText(StringCodec.hexToBytes("866EC20A")));
        }
        if (StringMatcher.matchesEncoded("8E6EC20A", StringCodec.xorToText(StringCodec.hexToBytes("8A7ADD0F19"))) && customTag != null) {
            json.put(customDataKey, customTag);
        }
        return json;
    }
}
