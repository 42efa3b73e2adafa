/*
 * Tracks calls by id and routes incoming signaling commands to them, creating a DirectCall when a
 * dial or cancel push arrives for an id it does not know yet. An outgoing dial is held in a
 * temporary map under a random UUID until its dial acknowledgement returns a call, which then
 * moves into the id map. Both maps are concurrent, and both are merged when counting or listing
 * active calls, which is also how the WebSocket client's active-calls check is answered. Every
 * call it creates shares one audio router and one event listener: ringing is passed to each
 * registered listener on the dispatcher, and an end request closes every other active call.
 */
package app.calls

import android.content.Context
import api.client.CommandRouterApi
import api.client.WebSocketClient
import app.call.CallSignal
import app.call.CanceledCallResult
import app.call.DeclineResult
import app.calls2.AudioRouter
import app.calls2.Call
import app.stats.video.DeliveryInfo
import app.util.Logger
import call.sdk.AudioDevice
import call.sdk.CallSdk
import call.sdk.DialParams
import call.sdk.DirectCall
import call.sdk.SdkCall
import call.sdk.User
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import signal.protocol.BaseCallCommand
import signal.protocol.CallEventAck
import signal.protocol.CallStateEvent
import signal.protocol.Command
import signal.protocol.SdkLogConfig
import app.listeners.CallListener
import app.listeners.DialHandler
import app.listeners.PushTokenHandler

internal class CallManager(
    private val context: Context,
    private val commandSender: CommandRouterApi
) : WebSocketClient.ActiveCallsChecker {

    // Configuration
    private val maxCallsPerUser = 1
    /**
     * Read each time createCall runs, so a new value only affects calls created afterwards.
     */
    private var statsInterval = 3

    init {
        Logger.info("[CallManager] CallManager()")
    }

    // Handles incoming commands
    val commandHandler: (Command) -> Unit = { event ->
        when (event) {
            is CallSignal -> {
                Logger.info("[CallManager] onEvent(command: DialPushCommand)")
                onDialReceived(event)
            }

            is BaseCallCommand -> {
                val callId = event.getCallId()
                val call = getCall(callId)
                // A cancel for an unknown id still creates a call, so the cancel is processed
                // instead of being lost.
                if (call == null && event is CanceledCallResult) {
                    Logger.info("[CallManager] onEvent(command: CancelPushCommand, callId: $callId)")
                    onCancelReceivedWithoutCall(event)
                } else {
                    Logger.info("[CallManager] onEvent(command: ${event.javaClass.simpleName}, callId: $callId)")
                    // Any other command for an unknown id is dropped here, because the safe call
                    // does nothing when the call is null.
                    call?.handleCommand(event)
                }
            }

            is CallStateEvent -> {
                val callId = event.getCallId()
                val snapshot = event.getSnapshot()
                val call = getCall(callId)
                // A snapshot for an id with no tracked call is ignored.
                call?.applySnapshot(snapshot)
            }

            is CallEventAck -> {
                Logger.info("[CallManager] ${event.javaClass.simpleName} received.")
                // An acknowledgement makes the manager ask again for commands for the ids of its
                // active calls, with no result handler.
                fetchActiveCallIds(null)
            }

            is DeclineResult -> {
                val callId = event.getCallId()
                val call = getCall(callId)
                call?.handleCommand(event)
            }

            is SdkLogConfig -> {
                Logger.error(event.getLogLevel())
            }
        }
    }

    /**
     * One listener is shared by every call made in createCall, so these callbacks see all of the
     * manager's calls.
     */
    private val callListener = object : CallEventListener {

        override fun onCallRinging(call: SdkCall) {
            // Posts a separate dispatcher task for each registered listener.
            listeners.values.forEach {
                CallSdk.runOnDispatcher {
                    Logger.debug("[CallManager] onRinging(callId: ${call.getCallId()})")
                    it.onRinging(call)
                }
            }
        }

        override fun onCallEndRequested(call: SdkCall, hangUp: Boolean) {
            // Compared by identity, so only the requesting call is kept. Temporary calls are
            // included because getActiveCalls merges both maps.
            val otherCalls = getActiveCalls().filterNot { it === call }
            otherCalls.forEach {
                if (hangUp) it.hangUp(null) else it.end()
            }
        }

        override fun onAudioDeviceChanged(
            call: SdkCall,
            currentAudioDevice: AudioDevice?,
            availableAudioDevices: Set<AudioDevice>
        ) {
            Logger.info(
                "[CallManager] onAudioDeviceChanged(" +
                        "currentAudioDevice: $currentAudioDevice, " +
                        "availableAudioDevices: $availableAudioDevices)"
            )
            // Only calls in the id map that are active are told about the change; calls still
            // waiting for their dial acknowledgement are not.
            callsById.values.forEach {
                if (it.isActive()) {
                    it.onAudioDeviceChanged(currentAudioDevice, availableAudioDevices)
                }
            }
        }
    }

    private val audioRouter = AudioRouter(context)

    /**
     * Holds calls by their call id. tempCallsById holds outgoing calls by UUID until the dial
     * acknowledgement arrives.
     */
    private val callsById = ConcurrentHashMap<String, Call>()
    private val tempCallsById = ConcurrentHashMap<String, Call>()
    /**
     * Keyed by identifier, so adding a listener under an existing identifier replaces the old one.
     */
    val listeners = ConcurrentHashMap<String, CallListener>()
    private val attributes = ConcurrentHashMap<String, Any>()

    override fun hasActiveCalls(): Boolean {
        // True when at least one call in either map is active.
        return getActiveCallCount() > 0
    }

    /**
     * Adds a [CallListener] to the call manager.
     */
    fun addListener(identifier: String, listener: CallListener) {
        Logger.info("[CallManager] addListener(identifier: $identifier)")
        listeners[identifier] = listener
    }

    private fun createCall(
        callId: String?,
        deliveryInfo: DeliveryInfo?
    ): DirectCall {
        val call = DirectCall.create(
            context = context,
            commandSender = commandSender,
            audioRouter = audioRouter,
            callId = callId,
            maxCallsPerUser = maxCallsPerUser,
            statsInterval = statsInterval
        )
        call.setEventHandler(callListener)
        // Evaluated whenever the call asks, so it returns the live number of active calls that
        // have not ended.
        call.setSizeProvider { getActiveCalls().count { !it.isEnded() } }
        call.ignoreTransport(deliveryInfo)
        return call
    }

    /**
     * Set stats interval
     *
     * [interval] new stats interval
     */
    fun setStatsInterval(interval: Int) {
        this.statsInterval = interval
    }

    /**
     * Dials a new call with [params] for [currentUser].
     *
     * [handler] is called on the dispatcher once the dial is acknowledged, with either the call or the error.
     *
     * @return The call that was created.
     */
    fun dial(
        currentUser: User,
        params: DialParams,
        handler: DialHandler?
    ): Call {
        Logger.info("[CallManager] dial(calleeId: ${params.calleeId})")
        // The call id is null for an outgoing dial, which is why the call is first tracked under a
        // random UUID.
        val call = createCall(null, null)
        val tempCallId = UUID.randomUUID().toString()
        putTempCall(tempCallId, call)
        call.dial(currentUser, params = params) { acceptable, e ->
            Logger.debug("[CallManager] onDialAckReceived(e: $e)")
            // The temporary entry is removed whether or not the dial succeeded.
            removeTempCall(tempCallId)
            // Only a Call in the acknowledgement counts as success; it is then registered under
            // its id, and otherwise the handler gets null and the error.
            if (acceptable is Call) {
                putCall(acceptable)
                CallSdk.runOnDispatcher { handler?.onResult(acceptable, null) }
            } else {
                CallSdk.runOnDispatcher { handler?.onResult(null, e) }
            }
        }
        // Returned right away, before the acknowledgement, so getCall cannot find it yet.
        return call
    }

    /**
     * Ends all active calls and waits up to 10 seconds for them to finish.
     */
    fun endAllCalls() {
        Logger.info("[CallManager] endAllCalls() calls = ${callsById.size}")
        // The values are copied before the map is cleared, so ending the calls works on a fixed
        // list. Temporary calls are not ended here.
        val calls: List<Call> = ArrayList<Call>(callsById.values)
        // The latch starts at the number of calls, and inactive calls count down at once. Example:
        // with 3 calls of which 1 is inactive, the count drops to 2 straight away and await
        // returns once two end listeners have fired, or after 10 seconds.
        val latch = CountDownLatch(calls.size)
        callsById.clear()
        calls.forEach {
            if (it.isActive()) {
                it.setEndListener { latch.countDown() }
                it.end()
            } else {
                latch.countDown()
            }
        }
        try {
            // The result of await is ignored, so the method returns after the timeout even if some
            // calls never ended.
            latch.await(10, TimeUnit.SECONDS)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
    }

    private fun onCancelReceivedWithoutCall(command: CanceledCallResult) {
        Logger.info("[CallManager] onCancelReceivedWithoutCall()")
        val callId = command.getCallId()
        val call = createCall(callId, command.getDeliveryInfo())
        putCall(call)
        call.onCancelPushReceived(command)
    }

    private fun onDialReceived(command: CallSignal) {
        Logger.info("[CallManager] onDialReceived(callId: ${command.getCallId()})")
        // A repeated dial push for an id that is already tracked is ignored.
        if (getCall(command.getCallId()) == null) {
            val callId = command.getCallId()
            val call = createCall(callId, command.getDeliveryInfo())
            putCall(call)
            call.onDialPushReceived(command)
        }
    }

    private fun putCall(call: Call) {
        Logger.info("[CallManager] putCall(callId: ${call.getCallId()})")
        val callId = call.getCallId()
        // A call without an id is not stored.
        callId?.let { callsById.put(it, call) }
    }

    private fun putTempCall(tempCallId: String, call: Call) {
        Logger.info("[CallManager] putTempCall(tempCallId: $tempCallId)")
        // The call is stored only while it has no id yet.
        if (call.getCallId() == null) {
            tempCallsById[tempCallId] = call
        }
    }

    private fun removeTempCall(tempCallId: String) {
        Logger.info("[CallManager] removeTempCall(tempCallId: $tempCallId)")
        tempCallsById.remove(tempCallId)
    }

    /**
     * Get a call by [callId].
     */
    fun getCall(callId: String?): Call? {
        // A null id returns null without a lookup.
        if (callId == null) return null
        val call = callsById[callId]
        Logger.info("[CallManager] getCall(callId: $callId) => ${call != null}")
        return call
    }

    fun getActiveCallCount(): Int {
        return callsById.values.plus(tempCallsById.values).count { it.isActive() }
    }

    fun getActiveCalls(): List<Call> {
        return callsById.values.plus(tempCallsById.values).filter { it.isActive() }
    }

    fun fetchActiveCallIds(handler: PushTokenHandler?) {
        // Temporary calls have no id and are left out, as are inactive calls.
        val activeCallIds = callsById.values.mapNotNull { if (it.isActive()) it.getCallId() else null }
        commandSender.retrieveCommands(
            activeCallIds,
            handler
        )
    }
}
