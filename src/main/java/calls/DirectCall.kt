/*
 * A one-to-one call whose state machine is built when the call is dialed or when a dial or cancel
 * push arrives; the state classes then drive it through the internal methods. Those methods send
 * signaling requests through CommandRouterApi, whose replies come back to the state manager, and
 * they create and close the WebRTC peer connection. The peer connection calls back with local SDP
 * and ICE candidates, which go out tagged with the call id and peer connection id. fireEvent first
 * updates the audio router, the end listener and the connection-state object, then posts each
 * event to every listener on the SDK dispatcher. The StatsCollector is fed at each step and sends
 * a summary when the call ends or the dial fails. dial, onDialPushReceived or onCancelPushReceived
 * must run before accept, end, handleCommand, applySnapshot or closePeerConnection, because those
 * read the lateinit stateManager.
 */
package calls

import android.content.Context
import api.client.CommandRouterApi
import app.call.CallAcceptCommand
import app.call.CallDialCommand
import app.call.CallEnabledCommand
import app.call.CallEventCommand
import app.call.CallFinishedCommand
import app.call.CallIdSignal
import app.call.CallInviteCommand
import app.call.CallSignal
import app.call.CanceledCallResult
import app.call.PeerSignalRequest
import app.call2.LocalVideoSettingsListener
import app.call2.MediaDirection
import app.call2.PeerConnectionClient
import app.call2.PeerConnectionParameters
import app.calls.CallEventListener
import app.calls.StatsCollector
import app.calls.activePceState
import app.calls.preparingPceState
import app.calls2.AudioRouter
import app.stats.video.DeliveryInfo
import app.stats.video.TurnCredential
import app.stats.video.VideoCapability
import call.dial.DialHandler
import call.direct.state.DirectCallCanceledState
import call.direct.state.DirectCallEndedState
import call.direct.state.DirectCallIdleState
import call.direct.state.DirectCallRingingState
import call.direct.state.DirectCallStateManager
import call.sdk.AudioDevice
import call.sdk.CallEndReason
import call.sdk.CallParticipant
import call.sdk.CallResult
import call.sdk.CallSdk
import call.sdk.EndedCall
import call.sdk.ParticipantRole
import call.sdk.TokenHolder
import com.google.gson.JsonObject
import handlers.DirectCallListener
import handlers.PushTokenHandler
import logging.Logger
import org.webrtc.IceCandidate
import org.webrtc.PeerConnection
import org.webrtc.SessionDescription
import org.webrtc.VideoCapturer
import org.webrtc.audio.JavaAudioDeviceModule
import org.webrtc.EglBase
import signal.protocol.BaseCommand
import signal.protocol.Command
import signal.protocol.ProtocolCommands
import signal.protocol.SignalRequest
import java.util.UUID
import java.util.concurrent.CopyOnWriteArraySet

/**
 * A one-to-one call: its state machine, its peer connection and the listeners told of its events.
 */
class DirectCall private constructor(
    private val context: Context,
    private val commandSender: CommandRouterApi,
    private val audioRouter: AudioRouter,
    private var id: String?,
    private val maxCallsPerUser: Int,
    statsInterval: Int,
) : LocalVideoSettingsListener {
    /**
     * RINGING only reaches eventHandler; ESTABLISHED, CONNECTED, RECONNECTED and ENDED also reach
     * every listener.
     */
    enum class CallEvent { RINGING, ESTABLISHED, CONNECTED, RECONNECTED, ENDED }

    /**
     * Reading it before one of the three setup methods throws
     * UninitializedPropertyAccessException; isEnded is the one reader that checks first.
     */
    private lateinit var stateManager: DirectCallStateManager
    /**
     * Adding a listener twice has no effect, and fireEvent can iterate while another thread adds a
     * listener.
     */
    private val listeners = CopyOnWriteArraySet<DirectCallListener>()
    private val stats = StatsCollector(context, commandSender, statsInterval, statsInterval)
    private var eventHandler: CallEventListener? = null
    /**
     * Defaults to a count of 1, so without a provider accept only requests an end when
     * maxCallsPerUser is below 1.
     */
    private var sizeProvider: () -> Int = { 1 }
    private var endListener: (() -> Unit)? = null
    /**
     * Starts in the preparing state and becomes active on the first CONNECTED event;
     * onVideoEnabledChanged delegates to whichever one is current.
     */
    private var pceState = preparingPceState()
    /**
     * Empty until createPeerConnectionClient runs, and sendToPeer sends it as it is.
     */
    private var peerConnectionId = ""
    /**
     * Tells the first ICE connection apart from later ones; once set to true it stays true.
     */
    private var connected = false
    /**
     * Set by onDialFailed and by the ENDED event; isEnded also checks the state manager's current
     * state.
     */
    private var ended = false
    var isVideoCall = false
        private set
    var caller: CallParticipant? = null
        private set
    var callee: CallParticipant? = null
        private set
    /**
     * Set by both push handlers before setParties runs, so the remote user recorded in stats is
     * the caller.
     */
    internal var isCallee = false
        private set
    internal var endResult: CallEndReason? = null
        private set
    /**
     * Null before a client is created and after closePeerConnection, so the ?. calls below do
     * nothing then.
     */
    internal var activePeerConnectionClient: PeerConnectionClient? = null
        private set
    internal val callLogger = CallLogger()
    /**
     * Built on each read, so it shows the id set later by setCallId; before that it reads
     * "[DirectCall][null]".
     */
    internal val logPrefix: String
        get() = "[DirectCall][$id]"

    /**
     * The JvmName keeps this getter from compiling to getCallId(), which would clash with the
     * function below.
     */
    val callId: String?
        @JvmName("callId") get() = id

    fun getCallId() = id

    // region Public

    fun addListener(listener: DirectCallListener) {
        listeners.add(listener)
    }

    fun accept(params: AcceptParams) {
        Logger.info("$logPrefix accept()")
        // Accepting a call ends the others beyond the allowed number of calls.
        if (sizeProvider() > maxCallsPerUser) eventHandler?.onCallEndRequested(this, false)
        // Any end request for the other calls is made before this call's state manager starts.
        stateManager.start()
    }

    fun end() {
        Logger.info("$logPrefix end()")
        // The current state decides what stop does, for example whether an end request is sent.
        stateManager.stop()
    }

    fun hangUp(handler: PushTokenHandler?) {
        end()
        // The handler receives null (no error) right after end returns, without waiting for any
        // server reply.
        handler?.onResult(null)
    }

    /**
     * The isInitialized check lets this be called before any dial or push without throwing.
     */
    fun isEnded() = ended || (::stateManager.isInitialized && stateManager.state is DirectCallEndedState)

    fun isActive() = !isEnded()

    // endregion

    // region CallManager

    internal fun setEventHandler(handler: CallEventListener) {
        eventHandler = handler
    }

    internal fun setSizeProvider(provider: () -> Int) {
        sizeProvider = provider
    }

    internal fun setEndListener(listener: () -> Unit) {
        endListener = listener
    }

    internal fun ignoreTransport(info: DeliveryInfo?) = Unit

    /**
     * Caller side: fills in stats, then starts the state machine in the idle state with the callee
     * id; the state later reports the call or a CallResult through handler.
     */
    internal fun dial(user: User, params: DialParams, handler: (DirectCall?, CallResult?) -> Unit) {
        isVideoCall = params.isVideoEnabled
        stats.startNewCall()
        stats.setRole(ParticipantRole.CALLER)
        stats.setLocalUserId(user.userId)
        stats.setRemoteUserId(params.calleeId)
        // DialHandler(handler) is the SAM constructor of the fun interface, which wraps the Kotlin
        // lambda.
        stateManager = DirectCallStateManager(this, DirectCallIdleState(params.calleeId, DialHandler(handler)))
        // Building the manager does not enter its first state; this call does, and each setup
        // method needs both steps.
        stateManager.enterCurrentState()
    }

    internal fun onDialPushReceived(signal: CallSignal) {
        // Has to come before setParties on the next lines: with isCallee true, setParties records
        // caller.userId as the remote user.
        isCallee = true
        isVideoCall = signal.isVideoCall
        stats.startNewCall()
        stats.setIncoming(true)
        stats.setRole(ParticipantRole.CALLEE)
        setCallId(signal.callId)
        setParties(signal.caller, signal.callee)
        stateManager = DirectCallStateManager(this, DirectCallRingingState(null))
        stateManager.enterCurrentState()
    }

    internal fun onCancelPushReceived(signal: CanceledCallResult) {
        isCallee = true
        stats.startNewCall()
        setCallId(signal.callId)
        // The CANCELED reason is recorded before the canceled state is entered, so that state
        // already finds it set.
        setLocalEndedCall(CallEndReason.CANCELED)
        stateManager = DirectCallStateManager(this, DirectCallCanceledState())
        stateManager.enterCurrentState()
    }

    /**
     * Throws if no setup method has run yet.
     */
    internal fun handleCommand(command: Command) = stateManager.handleCommand(command)

    internal fun applySnapshot(snapshot: Any?) {
        Logger.debug("$logPrefix applySnapshot(state: ${stateManager.state.stateName})")
    }

    internal fun onAudioDeviceChanged(current: AudioDevice?, available: Set<AudioDevice>) = Unit

    // endregion

    // region States

    internal fun setCallId(callId: String) {
        id = callId
        // Keeps the stats collector's call id in step with this call's id.
        stats.setCallId(callId)
    }

    internal fun setParties(caller: CallParticipant?, callee: CallParticipant?) {
        this.caller = caller
        this.callee = callee
        // Example: on the callee side the remote user is the caller's userId; on the caller side
        // it is the callee's, and null when that party is missing.
        stats.setRemoteUserId((if (isCallee) caller else callee)?.userId)
    }

    internal fun setVideoEnabled(enabled: Boolean) {
        isVideoCall = enabled
    }

    internal fun setRemoteCapabilities(capabilities: List<VideoCapability>) = Unit

    internal fun applyConstraints(constraints: Any?) {
        Logger.debug("$logPrefix applyConstraints($constraints)")
    }

    internal fun applyTurnCredential(credential: TurnCredential?) = Unit

    /**
     * Only records CANCELED as the end reason; it sends nothing.
     */
    internal fun abort() = setLocalEndedCall(CallEndReason.CANCELED)

    /**
     * Ends the call without fireEvent, so listeners get no ENDED event and the audio router is not
     * stopped here; the summary is sent with false.
     */
    internal fun onDialFailed() {
        ended = true
        stats.sendSummary(false)
        endListener?.invoke()
    }

    /** Sends [request]; its reply, or [ack] carrying the error, goes to the current state. */
    private fun send(request: SignalRequest, ack: () -> BaseCommand) {
        // On an error or a null reply, ack() builds an empty command of the expected reply type,
        // so the current state still gets a command together with e; for example a failed dial
        // delivers CallInviteCommand() and the error.
        commandSender.sendRequest(request) { command, e ->
            stateManager.handleCommandWithError(if (e == null && command != null) command else ack(), e)
        }
    }

    internal fun sendDialRequest(calleeId: String) {
        // The start time is marked before the request goes out.
        stats.markStartTime()
        send(CallDialCommand(calleeId, isVideoCall, true, isVideoCall, null, emptyList(), TokenHolder())) { CallInviteCommand() }
    }

    internal fun sendAcceptRequest() {
        // Sends an empty id when the call has none yet.
        send(CallAcceptCommand(id ?: "", true, isVideoCall, emptyList())) { CallEventCommand() }
    }

    internal fun sendEndRequest(signal: CallIdSignal) {
        // The signal's state is recorded as the end reason before the request is sent, so it is
        // set even when the request fails.
        setLocalEndedCall(signal.getState())
        send(signal) { CallFinishedCommand() }
    }

    internal fun sendLocalVideoSettings() {
        // Sent only once an id is known, and with no reply handler.
        id?.let { commandSender.sendRequest(CallEnabledCommand(it, isVideoCall), null) }
    }

    /**
     * Only the reason is kept; the ended-call details are dropped.
     */
    internal fun setEndedCall(reason: CallEndReason, call: EndedCall?) = setLocalEndedCall(reason)

    internal fun setLocalEndedCall(reason: CallEndReason) {
        endResult = reason
    }

    // Nothing reads the call's start and end times, its transport, TURN credential, remote
    // capabilities or audio device, so these keep none of them.
    internal fun updateStartedAt() = Unit
    internal fun updateEndedAt() = Unit

    // Alive timer and sounds: this SDK has no ringtones and the state manager's timers bound each
    // state, so these have nothing to do.
    internal fun startAliveTimer() = Unit
    internal fun stopAliveTimer() = Unit
    internal fun cancelTimeoutTimer() = Unit
    internal fun playSound(state: CallSdk.CallState) = Unit
    internal fun playCallSound(state: CallSdk.CallState) = Unit
    internal fun stopSounds() = Unit

    internal fun fireEvent(event: CallEvent) {
        Logger.info("$logPrefix fireEvent($event)")
        // These updates happen right away on the caller's thread, before any listener callback is
        // posted.
        when (event) {
            CallEvent.RINGING -> eventHandler?.onCallRinging(this)
            CallEvent.ESTABLISHED -> audioRouter.start()
            CallEvent.CONNECTED -> pceState = activePceState()
            CallEvent.ENDED -> {
                ended = true
                audioRouter.stop()
                endListener?.invoke()
            }
            else -> {}
        }
        // One block is posted per listener on the SDK dispatcher, so listeners run later and not
        // on this thread; for RINGING the block does nothing.
        listeners.forEach {
            CallSdk.runOnDispatcher {
                when (event) {
                    CallEvent.ESTABLISHED -> it.onEstablished(this)
                    CallEvent.CONNECTED -> it.onConnected(this)
                    CallEvent.RECONNECTED -> it.onReconnected(this)
                    CallEvent.ENDED -> it.onEnded(this)
                    else -> {}
                }
            }
        }
    }

    // endregion

    // region Peer connection

    internal fun createPeerConnectionClient(videoCapturer: VideoCapturer?) {
        // A fresh id for each client, added to every SDP and ICE message by sendToPeer.
        peerConnectionId = UUID.randomUUID().toString()
        // Audio always sends and receives; video sends and receives only on a video call and is
        // off otherwise.
        val video = if (isVideoCall) MediaDirection.SEND_RECV else MediaDirection.NONE
        val parameters = PeerConnectionParameters(MediaDirection.SEND_RECV, video, isVideoCall, "OPUS", "VP8", false, false, true)
        // One empty callback object is passed for both sample callback parameters.
        val samples = object : JavaAudioDeviceModule.SamplesReadyCallback {}
        // This call is passed as the listener, so onLocalDescription, onIceCandidate,
        // onIceConnectionChange and onVideoEnabledChanged below are called back on it.
        activePeerConnectionClient = PeerConnectionClient(
            !isCallee, context, EglBase(), parameters, emptyList(), emptyList(), samples, samples, videoCapturer, this
        )
    }

    internal fun startPeerConnection(client: PeerConnectionClient?) {
        activePeerConnectionClient = client
        // A replacement client gets its tracks set at once to match the current video setting.
        syncMediaSettings()
    }

    internal fun startConnecting() {
        stats.markStartTime()
    }

    internal fun syncMediaSettings() {
        // Audio tracks are always enabled; video tracks follow isVideoCall.
        activePeerConnectionClient?.setLocalTracksEnabled(true, isVideoCall)
    }

    internal fun createOffer(descriptionSet: Boolean) {
        activePeerConnectionClient?.createOffer(descriptionSet)
    }

    /** A remote offer is answered by the peer connection once it is applied. */
    internal fun setRemoteDescription(type: SessionDescription.Type, sdp: String?, peerConnectionId: String?) {
        // A missing SDP is ignored and not sent to the client.
        if (sdp == null) return
        activePeerConnectionClient?.setRemoteDescription(SessionDescription(type, sdp), type == SessionDescription.Type.OFFER)
    }

    internal fun addIceCandidate(candidate: IceCandidate, peerConnectionId: String?) {
        activePeerConnectionClient?.addRemoteIceCandidate(candidate)
    }

    internal fun addIceCandidates(candidates: Array<IceCandidate>, peerConnectionId: String?) {
        // Candidates are added one at a time, in array order.
        candidates.forEach { addIceCandidate(it, peerConnectionId) }
    }

    internal fun closePeerConnection() {
        activePeerConnectionClient?.close()
        activePeerConnectionClient = null
        // Resets the state manager after the client is closed and cleared, so this also needs a
        // state manager to exist.
        stateManager.reset()
    }

    private fun sendToPeer(command: String, type: String?, fields: JsonObject) {
        // Messages are dropped while the call has no id.
        val callId = id ?: return
        // The given object is changed in place. Example: {"sdp": "..."} goes out as {"sdp": "...",
        // "call_id": "...", "peer_connection_id": "..."}.
        fields.addProperty("call_id", callId)
        fields.addProperty("peer_connection_id", peerConnectionId)
        commandSender.sendRequest(PeerSignalRequest(command, type, fields), null)
    }

    override fun onLocalDescription(sdp: SessionDescription) {
        val offer = sdp.type == SessionDescription.Type.OFFER
        // Only offers carry the type "offer"; every other description goes out with a null type.
        sendToPeer(ProtocolCommands.sdpCommand(), if (offer) "offer" else null, JsonObject().apply { addProperty("sdp", sdp.description) })
    }

    override fun onIceCandidate(candidate: IceCandidate) {
        // The candidate's fields are nested under a "candidate" key.
        val data = JsonObject().apply {
            addProperty("sdp_mid", candidate.sdpMid)
            addProperty("sdp_m_line_index", candidate.sdpMLineIndex)
            addProperty("sdp", candidate.sdp)
        }
        sendToPeer("ice", null, JsonObject().apply { add("candidate", data) })
    }

    /** The first connection stops the connection timer; a later one is a reconnection. */
    override fun onIceConnectionChange(newState: PeerConnection.IceConnectionState) {
        // All other ICE states, including disconnected and failed, are ignored here.
        if (newState != PeerConnection.IceConnectionState.CONNECTED) return
        stateManager.stopConnectionTimer()
        // Example: the first CONNECTED fires CONNECTED and switches pceState to active; a
        // CONNECTED after a drop fires RECONNECTED.
        fireEvent(if (connected) CallEvent.RECONNECTED else CallEvent.CONNECTED)
        connected = true
    }

    /**
     * Before the first connection this reaches the preparing state object, and after it the active
     * one.
     */
    override fun onVideoEnabledChanged() = pceState.onLocalVideoSettingsChanged()

    // endregion

    /** Feeds the call's summary: the post-dial delay at accept, and the summary sent at the end. */
    internal inner class CallLogger {
        fun onAccepted() = stats.recordCallDuration()

        fun onEnded(endedNormally: Boolean) {
            // The end time is marked before the summary is sent.
            stats.markEndTime()
            stats.sendSummary(endedNormally)
        }
    }

    companion object {
        /**
         * The constructor is private, so this factory is the only way to create a call, and only
         * from inside the module.
         */
        internal fun create(
            context: Context,
            commandSender: CommandRouterApi,
            audioRouter: AudioRouter,
            callId: String?,
            maxCallsPerUser: Int,
            statsInterval: Int,
        ) = DirectCall(context, commandSender, audioRouter, callId, maxCallsPerUser, statsInterval)
    }
}
