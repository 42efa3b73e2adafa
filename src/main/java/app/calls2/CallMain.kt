/*
 * Builds one signed-in calling session: it wires a command sender, a web socket client, an event
 * dispatcher, call and room managers, a push-token cache and a keep-alive, all from hosts derived
 * from the appId. It then offers sign-in, sign-out, dialing, push-token registration and
 * push-payload handling on top of them. The shared state is user, which a login response sets and
 * disconnect clears, and clientId, which is regenerated on every configure. Because init runs
 * configure, every lateinit field is set before any public method can run. Results and errors
 * always reach handlers through CallSdk.runOnDispatcher.
 */
package app.calls2

import android.content.Context
import api.client.ApiClient
import api.client.CommandRouter
import api.client.CommandRouterApi
import api.client.EventDispatcher
import api.client.EventReceiver
import api.client.WebSocketClient
import app.calls.CallManager
import app.stats.video.PushDeviceInfo
import app.stats.video.SavedPushToken
import call.sdk.AuthenticateParams
import call.sdk.Call
import call.sdk.CallException
import call.sdk.CallSdk
import call.sdk.DialParams
import call.sdk.User
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import handler.AuthenticateHandler
import handler.CallListener
import handler.DialHandler
import handler.PushTokenHandler
import room.RoomManager
import signal.protocol.CommandFactory
import signal.protocol.LoginRequest
import signal.protocol.LoginResponse
import signal.protocol.PushDeliveryRequest
import signal.protocol.PushTokenRegisterRequest
import signal.protocol.RegisterPushTokenRequest
import util.KeepAlive
import util.Logger
import util.PushTokenCache
import java.util.UUID

/**
 * One instance owns one set of managers; configure or reconnect replaces all of them with new
 * instances that share a fresh clientId.
 */
class CallMain(private val context: Context, appId: String) {
    /**
     * Non-null only between a successful LoginResponse and the end of disconnect; startCall,
     * disconnect and both push-token paths check it first.
     */
    var user: User? = null
        private set
    private lateinit var keepAlive: KeepAlive
    private lateinit var pushTokenCachePrefManager: PushTokenCache
    private lateinit var roomManager: RoomManager
    private lateinit var callManager: CallManager
    private lateinit var commandSender: CommandRouterApi
    private lateinit var eventReceiver: EventReceiver
    /**
     * A random UUID created on each configure, given to both the HTTP and socket clients, and
     * compared against client_id in push payloads.
     */
    private lateinit var clientId: String
    /**
     * Kept so that reconnect can rebuild with the same hosts.
     */
    private var appId: String = appId

    init {
        configure(context, appId)
    }

    fun configure(context: Context, appId: String) {
        this.appId = appId
        initializeManagers(context, getApiUrl(appId), getWsUrl(appId))
    }

    /**
     * Only configure calls this, without commandSender, so the default CommandRouter is always
     * used, and the type check below is what initializes it with the HTTP client, the socket and
     * the event receiver.
     */
    private fun initializeManagers(
        context: Context,
        apiHost: String,
        wsHost: String,
        commandSender: CommandRouterApi = CommandRouter()
    ) {
        Logger.log("[SendBirdCallMain] init(context: $context, apiHost: $apiHost, wsHost: $wsHost, commandSender: $commandSender)")

        clientId = UUID.randomUUID().toString()

        val eventDispatcher = EventDispatcher()
        // Created before the router is initialized because the router takes it as an argument.
        eventReceiver = EventReceiver(context, eventDispatcher)

        // Web socket
        val webSocketClient = WebSocketClient(wsHost, clientId)

        if (commandSender is CommandRouter) {
            val apiClient = ApiClient(apiHost, clientId)
            commandSender.initialize(apiClient, webSocketClient, eventReceiver)
        }

        this.commandSender = commandSender

        // Each manager registers twice: its handler on the dispatcher for received events, and the
        // manager itself on the socket client.
        this.callManager = CallManager(context, commandSender).also { callManager ->
            eventDispatcher.addListener(callManager.commandHandler)
            webSocketClient.addHandler(callManager)
        }

        this.roomManager = RoomManager(context, commandSender).also { roomManager ->
            eventDispatcher.addListener(roomManager.createEventHandler())
            webSocketClient.addHandler(roomManager)
        }

        this.pushTokenCachePrefManager = PushTokenCache(context)

        keepAlive = KeepAlive(commandSender)
    }

    /**
     * Chosen by the companion field, which defaults to PRODUCTION and is not changed by any code
     * here.
     */
    enum class Environment {
        DEV, STAGING, PRODUCTION
    }

    /**
     * The appId is part of the host name, so each configure derives both hosts from the same appId
     * and environment. The system property calls.host (http://HOST:PORT) points both at another
     * service instead.
     */
    private fun getApiUrl(appId: String): String {
        System.getProperty("calls.host")?.let { return it }
        return when (environment) {
            Environment.DEV -> "https://api-" + appId + ".calls-dev.sendbirdtest.com"
            Environment.STAGING -> "https://api-" + appId + ".calls-stg.sendbirdtest.com"
            Environment.PRODUCTION -> "https://api-" + appId + ".calls.sendbird.com"
        }
    }

    private fun getWsUrl(appId: String): String {
        System.getProperty("calls.host")?.let { return it.replaceFirst("http", "ws") }
        return when (environment) {
            Environment.DEV -> "wss://ws-" + appId + ".calls-dev.sendbirdtest.com"
            Environment.STAGING -> "wss://ws-" + appId + ".calls-stg.sendbirdtest.com"
            Environment.PRODUCTION -> "wss://ws-" + appId + ".calls.sendbird.com"
        }
    }

    /**
     * Has three outcomes: a fresh login when no user is set, an immediate success with the current
     * user when the same userId signs in again, and disconnect, rebuild and login when the userId
     * differs.
     */
    fun authenticate(appId: String, params: AuthenticateParams, handler: AuthenticateHandler?) {
        Logger.log("[SendBirdCallMain] authenticate(appId: $appId)")

        // Validation failures still report asynchronously on the dispatcher, and the handler may
        // be null.
        if (appId.isEmpty()) {
            CallSdk.runOnDispatcher { handler?.onResult(null, CallException.errorInvalidParamWithArg("APP ID")) }
            return
        }

        if (params.userId.isEmpty()) {
            CallSdk.runOnDispatcher { handler?.onResult(null, CallException.errorInvalidParamWithArg("User ID")) }
            return
        }

        // Wrapped in a Runnable so that the first sign-in and the user-switch path send exactly
        // the same request.
        val sendingAuthenticateRequest = Runnable {
            val request = LoginRequest(appId, params.userId, params.accessToken)
            commandSender.sendRequest(request) { result, e ->
                if (e != null) {
                    // On failure only the handler learns of it, and user keeps its previous value.
                    CallSdk.runOnDispatcher { handler?.onResult(null, e) }
                    return@sendRequest
                }
                (result as? LoginResponse)?.let { response ->
                    response.sessionToken?.let { sessionToken ->
                        commandSender.setSessionToken(sessionToken)
                    }
                    user = response.user
                    response.statsInterval?.let { interval ->
                        callManager.setStatsInterval(interval)
                    }
                    callManager.fetchActiveCallIds(null)
                    // update push device info
                    PushDeviceInfo().let {
                        // Device info is sent only when it differs from the cached copy, and
                        // sendPushDeviceInfo also needs a saved token.
                        if (it != pushTokenCachePrefManager.getDeviceInfo()) {
                            sendPushDeviceInfo(it)
                        }
                    }
                    CallSdk.runOnDispatcher { handler?.onResult(user, null) }
                }
            }
        }
        user?.let { user ->
            if (params.userId != user.userId) {
                // a different user signs in: drop the current session first
                disconnect {
                    // disconnect destroyed the command sender, so a new one is built before the
                    // login request goes out.
                    reconnect()
                    sendingAuthenticateRequest.run()
                }
            } else {
                CallSdk.runOnDispatcher { handler?.onResult(this@CallMain.user, null) }
            }
        } ?: run {
            sendingAuthenticateRequest.run()
        }
    }

    /**
     * Fails with the same code startCall uses when no user is set. Otherwise it ends calls,
     * destroys the sender and clears user, in that order, on a new max-priority thread, and then
     * reports success.
     */
    fun disconnect(handler: PushTokenHandler?) {
        if (user == null) {
            CallSdk.runOnDispatcher { handler?.onResult(CallException.errorWithCode(1800303)) }
            return
        }
        val t = Thread {
            callManager.endAllCalls()
            commandSender.destroy()
            user = null
            CallSdk.runOnDispatcher { handler?.onResult(null) }
        }
        t.priority = Thread.MAX_PRIORITY
        t.start()
    }

    /**
     * Rejects dialing when no user is signed in, and rejects dialing oneself (calleeId equal to
     * userId, code 1800101). On success it returns the Call that callManager.dial produces.
     */
    fun startCall(params: DialParams, handler: DialHandler?): Call? {
        val user = this.user ?: run {
            CallSdk.runOnDispatcher { handler?.onResult(null, CallException.errorWithCode(1800303)) }
            return null
        }
        if (params.calleeId == user.userId) {
            CallSdk.runOnDispatcher { handler?.onResult(null, CallException.errorWithCode(1800101)) }
            return null
        }
        return callManager.dial(user, params, handler)
    }

    fun getCalls(): Map<String, CallListener> =
        callManager.listeners

    fun getCall(callId: String?): Call? {
        Logger.log("[SendBirdCallMain] getCall(callId: $callId)")
        return callManager.getCall(callId)
    }

    fun registerPushToken(token: String?, unique: Boolean, type: PushTokenType, handler: PushTokenHandler?) {
        token?.let {
            // The flag records whether user was non-null, because the let expression's value is
            // not used to detect that case.
            var processed = false
            val device = PushDeviceInfo()
            user?.let { user ->
                val request = RegisterPushTokenRequest(user.userId, token, unique, device, type)
                commandSender.sendRequest(request) { _, e ->
                    if (e == null) {
                        // The cache is written only on success, and the saved token and type are
                        // what sendPushAck and sendPushDeviceInfo read later.
                        pushTokenCachePrefManager.setSavedPushToken(SavedPushToken(it, type))
                        pushTokenCachePrefManager.setDeviceInfo(device)
                    }
                    CallSdk.runOnDispatcher { handler?.onResult(e) }
                }
                processed = true
            }
            if (!processed) {
                CallSdk.runOnDispatcher { handler?.onResult(CallException.errorWithCode(1800303)) }
            }
        } ?: run {
            CallSdk.runOnDispatcher { handler?.onResult(CallException.errorInvalidParamWithArg("Push Token")) }
        }
    }

    /**
     * Returns false when the expected key is missing or the command cannot be parsed, and true
     * otherwise, including after an exception while parsing the JSON.
     */
    fun handlePushNotification(data: Map<*, *>): Boolean {
        val json = data["sendbird_call"] as String? ?: return false
        try {
            val parsed = JsonParser.parseString(json).asJsonObject
            val sessionKeyObject = if (parsed.has("session_key")) parsed["session_key"].asJsonObject else null
            val commandObject = if (parsed.has("command")) parsed["command"].asJsonObject else null
            val rClientId = if (parsed.has("client_id")) parsed["client_id"].asString else ""
            val rType = if (parsed.has("receiver_type")) parsed["receiver_type"].asString else ""
            val pushTrackingId = if (parsed.has("push_tracking_id") && !parsed["push_tracking_id"].isJsonNull) parsed["push_tracking_id"].asString else ""

            // With clientId "B", a payload of type sibling with client_id "A" is processed, while
            // type client with "A" is not. A missing or unknown type maps to "" or else, so no
            // command runs.
            val shouldProcessCommand = when(rType) {
                "user" -> true
                "client" -> clientId == rClientId
                "sibling" -> clientId != rClientId
                else -> false
            }

            // The delivery ack is sent whether or not the command is processed, as long as a
            // tracking id and a session_key are present.
            if (pushTrackingId.isNotBlank() && sessionKeyObject != null) {
                sendPushAck(pushTrackingId, sessionKeyObject)
            }

            if (shouldProcessCommand && commandObject != null) {
                CommandFactory.parse(commandObject)?.run {
                    commandSender.sendCommand(this)
                } ?: run {
                    Logger.logError("[SendBirdCallMain] failed to parse FCM command.")
                    return false
                }
            }
            return true
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return true
    }

    private fun sendPushAck(pushTrackingId: String, data: JsonObject) {
        // Missing fields become empty strings, and so does the push token when none was ever
        // saved; the request is sent with a null callback, so no result is observed.
        val key = if (data.has("key")) data.get("key").asString else ""
        val shortLivedToken = if (data.has("vier_key")) data.get("vier_key").asString else ""
        val pushToken = pushTokenCachePrefManager.getSavedPushToken()?.token ?: ""
        val request = PushDeliveryRequest(pushTrackingId, pushToken, key, shortLivedToken)
        commandSender.sendRequest(request, null)
    }

    fun addEventListener(identifier: String, listener: CallListener) {
        // An empty identifier is ignored without error, and a non-empty one adds the same listener
        // to both managers.
        if (identifier.isNotEmpty()) {
            callManager.addListener(identifier, listener)
            roomManager.addListener(identifier, listener)
        }
    }

    fun reconnect() {
        // Uses the appId from the last configure, not one given to authenticate.
        configure(context, appId)
    }

    /**
     * Needs both a saved token and a signed-in user, and does nothing without either. Caching the
     * info only on success means a later authenticate sends it again if this request failed.
     */
    private fun sendPushDeviceInfo(deviceInfo: PushDeviceInfo) {
        val savedToken = pushTokenCachePrefManager.getSavedPushToken() ?: run {
            Logger.log("[SendBirdCallMain] no saved push data.")
            return
        }
        user?.let { user ->
            val request = PushTokenRegisterRequest(user.userId, savedToken.token, deviceInfo, savedToken.type)
            commandSender.sendRequest(request) { _, e ->
                if (e != null) {
                    Logger.log("[SendBirdCallMain] failed to update push device info request.")
                } else pushTokenCachePrefManager.setDeviceInfo(deviceInfo)
            }
        }
    }

    companion object {
        /**
         * Shared by every instance, so both URL builders of all sessions read the same
         * environment.
         */
        private var environment: Environment = Environment.PRODUCTION
    }
}
