/*
 * Describes the HTTP requests the SDK sends to the call service. Each ApiRequest supplies its
 * method, path and JSON payload, with POST and authentication as defaults that subclasses
 * override; body, when set, carries a short-lived token. Login and push delivery go out
 * unauthenticated, and registering a push token (POST) and updating it (PUT) share one path built
 * from the user and token type.
 */
package signal.protocol

import app.calls2.PushTokenType
import app.stats.video.PushDeviceInfo
import call.sdk.User
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/** A request to the call service over HTTP: GET sends the payload as query, others as JSON body. */
abstract class ApiRequest(command: String?, type: String?) : CommandMessage(command, type) {
    enum class HttpMethod { GET, POST, PUT, DELETE }

    open val method: HttpMethod get() = HttpMethod.POST
    abstract val url: String
    abstract val payload: String
    /**
     * Defaults to true; LoginRequest turns it off as no session exists yet, and
     * PushDeliveryRequest relies on its own short-lived token instead.
     */
    open val isAuthenticated: Boolean get() = true
    /** Sent as the short-lived token header. */
    open val body: String? get() = null
}

/**
 * Both aliases name ApiRequest, so CommandFactory.parse takes any request as a RequestCommand.
 */
typealias SignalRequest = ApiRequest
typealias RequestCommand = ApiRequest

class LoginRequest(private val appId: String, private val userId: String, private val accessToken: String?) :
    ApiRequest("login", null) {
    override val url get() = "/v1/login"
    override val isAuthenticated get() = false
    override val payload: String
        get() = JsonObject().apply {
            addProperty("app_id", appId)
            addProperty("user_id", userId)
            addProperty("access_token", accessToken)
        }.toString()
}

class LoginResponse : BaseResponse("login", null) {
    @SerializedName("session_token")
    val sessionToken: String? = null

    @SerializedName("user")
    val user: User? = null

    @SerializedName("stats_interval")
    val statsInterval: Int? = null
}

/** Registers a push token; with unique set the service drops the user's other tokens. */
class RegisterPushTokenRequest(
    private val userId: String,
    private val token: String,
    private val unique: Boolean,
    private val device: PushDeviceInfo,
    private val tokenType: PushTokenType,
) : ApiRequest("push_token", null) {
    /**
     * The path segment is the token type's enum name in lower case, so a constant named X_Y with
     * user u1 gives /v1/users/u1/push/x_y.
     */
    override val url get() = "/v1/users/$userId/push/${tokenType.name.lowercase()}"
    override val payload: String
        get() = JsonObject().apply {
            addProperty("token", token)
            addProperty("is_unique", unique)
            add("device_info", device.toJson())
        }.toString()
}

/** Updates the device info of a registered push token. */
class PushTokenRegisterRequest(
    private val userId: String,
    private val token: String,
    private val device: PushDeviceInfo,
    private val tokenType: PushTokenType,
) : ApiRequest("push_token", null) {
    /**
     * Same path as RegisterPushTokenRequest but sent with PUT, and without the is_unique flag.
     */
    override val method get() = HttpMethod.PUT
    override val url get() = "/v1/users/$userId/push/${tokenType.name.lowercase()}"
    override val payload: String
        get() = JsonObject().apply {
            addProperty("token", token)
            add("device_info", device.toJson())
        }.toString()
}

/** Reports a push as delivered; the push's short-lived token authorises it. */
class PushDeliveryRequest(
    private val pushTrackingId: String,
    private val pushToken: String,
    private val key: String,
    private val shortLivedToken: String,
) : ApiRequest("push_delivery", null) {
    override val url get() = "/v1/push/delivered"
    override val isAuthenticated get() = false
    /**
     * The short-lived token travels in body, not in the payload, since isAuthenticated is false.
     */
    override val body get() = shortLivedToken
    override val payload: String
        get() = JsonObject().apply {
            addProperty("push_tracking_id", pushTrackingId)
            addProperty("push_token", pushToken)
            addProperty("key", key)
        }.toString()
}
