/*
 * Keeps one OkHttp websocket to the host, opened with the client id and session token as headers,
 * and turns each text frame into a BaseCommand for the listener. setSessionToken drives connect
 * and disconnect, and these share socket and state with onClose under the instance lock. When the
 * current socket closes or fails, the registered checkers are asked about active calls and rooms,
 * and if any answers yes, connect runs again after a fixed delay.
 */
package api.client

import call.sdk.CallResult
import com.google.gson.JsonParser
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import signal.protocol.ApiRequest
import signal.protocol.BaseCommand
import signal.protocol.CommandFactory
import signal.protocol.RequestIdentified
import util.Logger
import kotlin.concurrent.schedule
import java.util.Timer
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

/**
 * The service's websocket: sends the same JSON messages as the HTTP client and hands on each
 * message it receives as a command. It connects once a session token is set, and after a drop it
 * reconnects while a call or room is active.
 */
internal class WebSocketClient(private val host: String, private val clientId: String) {
    enum class ConnectionState { CONNECTING, CONNECTED, CLOSED }

    interface Listener {
        fun onConnected()
        fun onDisconnected()
        fun onCommand(command: BaseCommand)
    }

    interface ActiveCallsChecker {
        fun hasActiveCalls(): Boolean
    }

    interface ActiveRoomsChecker {
        fun hasActiveRooms(): Boolean
    }

    /**
     * OkHttp pings every 30 seconds; a peer that stops answering fails the socket, which reaches
     * onFailure and so onClose.
     */
    private val httpClient = OkHttpClient.Builder().pingInterval(30, TimeUnit.SECONDS).build()
    /**
     * Copy-on-write lists let onClose iterate on an OkHttp thread while other threads add
     * checkers.
     */
    private val callsCheckers = CopyOnWriteArrayList<ActiveCallsChecker>()
    private val roomsCheckers = CopyOnWriteArrayList<ActiveRoomsChecker>()
    /**
     * A daemon timer, so a pending reconnect does not keep the process from exiting.
     */
    private val reconnectTimer = Timer(true)
    private var listener: Listener? = null
    private var socket: WebSocket? = null
    @Volatile
    private var sessionToken = ""

    @Volatile
    var state = ConnectionState.CLOSED
        private set

    val isConnecting: Boolean
        get() = state == ConnectionState.CONNECTING

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun addHandler(checker: ActiveCallsChecker) {
        callsCheckers.add(checker)
    }

    fun addHandler(checker: ActiveRoomsChecker) {
        roomsCheckers.add(checker)
    }

    /** A token opens the socket; an empty one (logout) closes it. */
    fun setSessionToken(sessionToken: String) {
        this.sessionToken = sessionToken
        if (sessionToken.isEmpty()) disconnect() else connect()
    }

    @Synchronized
    fun connect() {
        // No token, or a socket already connecting or connected, makes this a no-op; two calls in
        // a row open one socket because the first sets CONNECTING.
        if (sessionToken.isEmpty() || state != ConnectionState.CLOSED) return
        Logger.debug("[WebSocketClient] connect($host)")
        state = ConnectionState.CONNECTING
        val request = Request.Builder().url(host)
            .header("SBCall-Client-Id", clientId)
            .header("SBCall-Session-Token", sessionToken)
            .build()
        socket = httpClient.newWebSocket(request, object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                state = ConnectionState.CONNECTED
                listener?.onConnected()
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                Logger.debug("[WebSocketClient] received: $text")
                // Malformed JSON or a non-object body makes Gson throw, and any RuntimeException
                // from parsing becomes null; a null command is logged and the listener is not
                // called.
                val command = try {
                    CommandFactory.parse(JsonParser.parseString(text).asJsonObject)
                } catch (e: RuntimeException) {
                    null
                }
                command?.let { listener?.onCommand(it) } ?: Logger.error("[WebSocketClient] unknown message: $text")
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = onClose(webSocket)

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                Logger.error("[WebSocketClient] failure: ${t.message}")
                onClose(webSocket)
            }
        })
    }

    @Synchronized
    private fun onClose(webSocket: WebSocket) {
        // Callbacks from a socket that was replaced, or dropped by disconnect, are ignored, so
        // they neither notify the listener nor schedule a reconnect.
        if (webSocket !== socket) return
        socket = null
        state = ConnectionState.CLOSED
        listener?.onDisconnected()
        if (callsCheckers.any { it.hasActiveCalls() } || roomsCheckers.any { it.hasActiveRooms() }) {
            // The scheduled connect returns at once if the token was cleared or another connect
            // started meanwhile.
            reconnectTimer.schedule(RECONNECT_DELAY_MS) { connect() }
        }
    }

    @Synchronized
    fun disconnect() {
        // 1000 is the normal-closure code; a disconnect made here raises no onDisconnected.
        socket?.close(1000, null)
        socket = null
        state = ConnectionState.CLOSED
    }

    /** The reply arrives as a command with the request's id; only a failed send is reported here. */
    fun sendRequest(request: RequestIdentified, handler: (BaseCommand?, CallResult?) -> Unit) {
        // The request must be an ApiRequest; any other RequestIdentified throws
        // ClassCastException.
        val message = (request as ApiRequest).payload
        Logger.debug("[WebSocketClient] send: $message")
        // With no socket, or one that is closing or has a full queue, send yields null or false
        // and the handler gets error 1800204; on success it is not called here.
        if (socket?.send(message) != true) handler(null, CallResult.errorWithCode(1800204))
    }

    private companion object {
        /**
         * Wait between a drop and the next attempt: 3000 ms, i.e. 3 seconds.
         */
        const val RECONNECT_DELAY_MS = 3000L
    }
}
