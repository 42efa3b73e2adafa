/*
 * Sends signalling requests and orders and routes incoming commands to response handlers or the
 * EventReceiver. A DirectCallRequest goes over the WebSocketClient when it is connected and no
 * session is pending; otherwise it goes through the ApiClient, and the socket is asked to connect.
 * Replies and socket commands enter dispatch. There, Identified commands are put in order per name
 * by a SequenceManager and everything else goes straight to route. route hands Push and CallEvent
 * to the EventReceiver, matches responses to waiting requests by requestId, and runs every handler
 * on one background thread. initialize must be called first; until then the null-safe calls do
 * nothing.
 */
package api.client

import app.call.MissedCallSignalRequest
import android.text.TextUtils
import api.client.WebSocketClient.ConnectionState
import call.sdk.CallResult
import util.Logger
import callback.PushTokenHandler
import signal.protocol.BaseCommand
import signal.protocol.CallEvent
import signal.protocol.CallEventAck
import app.call.CallStartSignal
import signal.protocol.CallStateEvent
import app.call.DeclineResult
import signal.protocol.DirectCallRequest
import signal.protocol.Push
import signal.protocol.ErrorResponse
import signal.protocol.Identified
import signal.protocol.ApiRequest
import signal.protocol.CommandMessage
import signal.protocol.ResponseIdentified
import signal.protocol.ResponseMessage
import signal.protocol.SignalRequest
import call.sdk.ParticipantRole
import app.call.CallSignalResponse
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

internal open class CommandRouter : CommandRouterApi {

    private var apiClient: ApiClient? = null
    private var eventReceiver: EventReceiver? = null
    /**
     * Setting a client also registers webSocketListener on it, so socket commands and connect
     * events reach this router.
     */
    private var webSocketClient: WebSocketClient? = null
        set(value) {
            field = value
            value?.setListener(webSocketListener)
        }

    /**
     * Run at most once, on the next onConnected, and then cleared.
     */
    private var pendingAction: (() -> Unit)? = null

    /**
     * One thread, so handlers and EventReceiver calls run one at a time, in the order they were
     * submitted, off the caller's thread.
     */
    private val executor = Executors.newSingleThreadExecutor()
    /**
     * One SequenceManager per command name, created lazily in dispatch.
     */
    private val sequenceManagers = ConcurrentHashMap<String, SequenceManager>()
    /**
     * Requests waiting for an ack, keyed by requestId. An entry leaves on a matching response, on
     * a transport failure, or when its timeout fires.
     */
    private val pendingRequests = ConcurrentHashMap<String, PendingRequest>()
    /**
     * While true, DirectCallRequests take the ApiClient path even when the socket is connected.
     */
    private var sessionPending = false
    private val clientId: String? get() = apiClient?.clientId

    fun initialize(
        apiClient: ApiClient,
        webSocketClient: WebSocketClient,
        eventReceiver: EventReceiver
    ) {
        Logger.debug("[CommandRouter] init()")
        this.apiClient = apiClient
        this.webSocketClient = webSocketClient
        this.eventReceiver = eventReceiver
    }

    override fun setSessionToken(sessionToken: String) {
        Logger.debug("[CommandRouter] setSessionToken()")
        apiClient?.setSessionToken(sessionToken)
        webSocketClient?.setSessionToken(sessionToken)
    }

    /**
     * Requests of any type other than DirectCallRequest or ApiRequest are dropped without calling
     * the handler.
     */
    override fun sendRequest(request: SignalRequest, handler: ((BaseCommand?, CallResult?) -> Unit)?) {
        when (request) {
            is DirectCallRequest -> {
                val requestId = request.requestId
                // Only requests that expect an ack, and have a handler to receive it, get an
                // ack-timeout entry keyed by requestId. A transport failure (no command) ends it.
                if (request.isEnabled && handler != null) {
                    pendingRequests[requestId] = PendingRequest(requestId, handler)
                }
                // Wraps the handler so that a failed send with no command also stops the pending
                // ack timer before the failure is dispatched.
                val onReply: (BaseCommand?, CallResult?) -> Unit = { c, e ->
                    if (c == null) pendingRequests.remove(requestId)?.cancelTimer()
                    dispatch(c, e, handler)
                }
                // A missing socket client counts as CLOSED, so the request falls back to the
                // ApiClient.
                val state = webSocketClient?.state ?: ConnectionState.CLOSED
                if (state == ConnectionState.CONNECTED && !sessionPending) {
                    webSocketClient?.sendRequest(request, onReply)
                    return
                }
                // With no socket client this yields null rather than false, so connect is not
                // attempted.
                if (webSocketClient?.isConnecting == false) {
                    webSocketClient?.connect()
                }
                // The request itself still goes out now through the ApiClient; the socket only
                // serves later requests once connected.
                apiClient?.send(request, onReply)
            }

            is ApiRequest -> {
                apiClient?.send(request) { c, e -> dispatch(c, e, handler) }
            }

            else -> return
        }
    }

    /**
     * The reply is unpacked by RetrieveCommandsHandler, which replays the stored commands through
     * dispatch and route.
     */
    override fun retrieveCommands(callIds: List<String>, handler: PushTokenHandler?) {
        Logger.debug("[CommandRouter] retrieveCommands(callIds: $callIds)")
        sendRequest(
            request = MissedCallSignalRequest(callIds),
            handler = RetrieveCommandsHandler(handler)
        )
    }

    /**
     * Only CommandMessage instances are fed in; other commands are ignored.
     */
    override fun sendCommand(command: BaseCommand) {
        if (command is CommandMessage) {
            dispatch(command, null, null)
        }
    }

    /**
     * Clears the token in both clients by passing an empty string.
     */
    override fun destroy() {
        Logger.debug("[CommandRouter] destroy()")
        webSocketClient?.disconnect()
        setSessionToken("")
    }

    protected fun getEventReceiver(): EventReceiver? {
        return eventReceiver
    }

    /**
     * Constructing one starts its ack timer at once.
     */
    private inner class PendingRequest(
        val requestId: String,
        val responseHandler: (BaseCommand?, CallResult?) -> Unit
    ) {
        /**
         * Each Timer runs its own thread until it fires or cancelTimer is called.
         */
        private val timer: Timer = Timer()

        /**
         * 60000 ms gives each request 60 seconds to get its matching response.
         */
        init {
            // Ack timeout in milliseconds
            timer.schedule(AckTimeoutTask(this), 60000L)
        }

        fun cancelTimer() {
            timer.cancel()
        }

        /**
         * Removes the entry first, so a response arriving later finds no match, then delivers
         * error 1800203 with a null command to the stored handler.
         */
        inner class AckTimeoutTask(private val request: PendingRequest) : TimerTask() {
            override fun run() {
                pendingRequests.remove(request.requestId)
                dispatch(
                    command = null,
                    result = CallResult.create(1800203, "Ack Timeout. requestId: ${request.requestId}"),
                    responseHandler = request.responseHandler
                )
            }
        }
    }

    /**
     * Identified commands are routed with no result and no handler, so any handler passed with
     * them is not called. For example, priorities 0, 2, 1 arriving in that order route as 0, then
     * 1 and 2 together once 1 arrives.
     */
    open fun dispatch(
        command: BaseCommand?,
        result: CallResult?,
        responseHandler: ((BaseCommand?, CallResult?) -> Unit)?
    ) {
        if (command is Identified) {
            val name = command.name
            var sequenceManager = sequenceManagers[name]
            if (sequenceManager == null) {
                sequenceManager = SequenceManager()
                sequenceManager.sequenceListener = {
                    route(it as BaseCommand, null, null)
                }
                // Another thread may have put one meanwhile; that one is used.
                sequenceManager = sequenceManagers.putIfAbsent(name, sequenceManager) ?: sequenceManager
                sequenceManager.insert(command)
            } else {
                sequenceManager.insert(command)
            }
        } else {
            route(command, result, responseHandler)
        }
    }

    /**
     * Handlers and EventReceiver calls are always queued on the executor, never run on the calling
     * thread.
     */
    private fun route(
        command: BaseCommand?,
        error: CallResult?,
        responseHandler: ((BaseCommand?, CallResult?) -> Unit)?
    ) {
        var e = error

        Logger.debug("[CommandRouter] route(command: $command, e: $e)")
        when (command) {
            is Push -> {
                executeAsync {
                    dispatchPush(command)
                }
                return
            }
            is CallEvent -> {
                executeAsync {
                    dispatchCommand(command)
                }
                return
            }
            else -> {}
        }
        // An ErrorResponse replaces any incoming error with its own code and message.
        if (command is ResponseMessage) {
            if (command is ErrorResponse) {
                e = CallResult.create(command.code, command.message)
            }
            if (command is ResponseIdentified) {
                val requestId = command.requestId
                // When a waiting request matches, its stored handler is used instead of the one
                // passed in, and its timer is stopped.
                if (!TextUtils.isEmpty(requestId)) {
                    val request = pendingRequests.remove(requestId)
                    request?.cancelTimer()
                    if (request != null) {
                        request.cancelTimer()
                        return executeAsync { invokeResponseHandler(request.responseHandler, command, e) }
                    }
                }
            }
        }
        // Reached for every other command, including a null one, with the handler that came in.
        executeAsync { invokeResponseHandler(responseHandler, command, e) }
    }

    /**
     * Once the executor has shut down, work is dropped rather than rejected.
     */
    private fun executeAsync(runnable: Runnable) {
        if (!executor.isShutdown) executor.execute(runnable)
    }

    private fun dispatchPush(command: Push) {
        getEventReceiver()?.onPushCommandReceived(command)
    }

    private fun dispatchCommand(command: CallEvent) {
        getEventReceiver()?.dispatchCommand(command)
    }

    private fun invokeResponseHandler(
        responseHandler: ((BaseCommand?, CallResult?) -> Unit)?,
        command: BaseCommand?,
        e: CallResult?
    ) {
        responseHandler?.invoke(command, e)
    }

    /**
     * Replays stored call signals. It skips caller lists this client does not own; for callee
     * lists whose calleeId is not this client, it starts the call or routes a decline. It then
     * acks each list, dispatches its commands and routes a CallStateEvent for it.
     */
    private inner class RetrieveCommandsHandler(private val handler: PushTokenHandler?) : (BaseCommand?, CallResult?) -> Unit {
        override fun invoke(command: BaseCommand?, result: CallResult?) {
            if (command is CallSignalResponse) {
                for (commandList in command.callSignals) {
                    if (commandList.role == ParticipantRole.CALLER && clientId != commandList.ownerId) {
                        continue
                    }
                    Logger.debug("[CommandRouter] myClientId: $clientId, commandList: $commandList")
                    // A list with a callCommand only produces a CallStartSignal and is skipped
                    // after that; a decline still goes on to the ack and the commands below.
                    if (commandList.role == ParticipantRole.CALLEE && !TextUtils.equals(clientId, commandList.calleeId)) {
                        if (commandList.callCommand != null) {
                            dispatch(CallStartSignal(commandList.callCommand!!.callId), null, null)
                            continue
                        } else if (commandList.declineResponse != null) {
                            route(DeclineResult(commandList.declineResponse!!), null, null)
                        }
                    }
                    val callId = commandList.name
                    commandList.ack()
                    for (c in commandList.commands) {
                        dispatch(c, null, null)
                    }
                    route(CallStateEvent(callId, null), null, null)
                }
                // null means success; any reply that is not a CallSignalResponse, including a
                // failed send, gives error 1800205.
                handler?.onResult(null)
            } else {
                handler?.onResult(CallResult.errorWithCode(1800205))
            }
        }
    }

    // WebSocketClient

    private val webSocketListener = object : WebSocketClient.Listener {
        // pendingAction runs before the CallEventAck is routed.
        override fun onConnected() {
            pendingAction?.invoke()
            pendingAction = null
            route(CallEventAck(), null, null)
        }

        override fun onDisconnected() {
        }

        // Socket commands carry no handler; responses among them reach waiting requests through
        // the requestId match in route.
        override fun onCommand(command: BaseCommand) {
            dispatch(command, null, null)
        }
    }

}
