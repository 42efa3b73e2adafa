package app.call

import app.calls.CallSummary
import app.stats.video.DeliveryInfo
import call.sdk.CallEndReason
import call.sdk.CallParticipant
import call.sdk.EndedCall
import call.sdk.ParticipantRole
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import signal.protocol.ApiRequest
import signal.protocol.BaseCallCommand
import signal.protocol.BaseCommand
import signal.protocol.CommandMessage
import signal.protocol.BaseResponse
import signal.protocol.CallEvent
import signal.protocol.CommandFactory
import signal.protocol.DirectCallRequest
import signal.protocol.Identified
import signal.protocol.ProtocolCommands
import signal.protocol.Push

// region Outgoing end signals

/** An end request for [callId]; its state is the reason the call ends with. */
internal open class CallIdSignal(command: String, type: String, private val callId: String) :
    DirectCallRequest(command, type) {
    open fun getState(): CallEndReason = CallEndReason.COMPLETED

    override fun buildPayload() = JsonObject().apply { addProperty("call_id", callId) }
}

internal class CancelCallSignal(callId: String) :
    CallIdSignal(ProtocolCommands.callEventCommand(), ProtocolCommands.cancelType(), callId) {
    override fun getState() = CallEndReason.CANCELED
}

internal class DeclineCallSignal(callId: String) : CallIdSignal(ProtocolCommands.command(), "decline", callId) {
    override fun getState() = CallEndReason.DECLINED
}

internal class NoAnswerCallSignal(callId: String) :
    CallIdSignal(ProtocolCommands.command(), ProtocolCommands.noAnswerType(), callId) {
    override fun getState() = CallEndReason.NO_ANSWER
}

internal class TimeoutCallSignal(callId: String, private val reason: TimeoutReason) :
    CallIdSignal(ProtocolCommands.command(), "timeout", callId) {
    enum class TimeoutReason { OFFER_NOT_RECEIVED, ANSWER_NOT_RECEIVED, WEBRTC_NOT_CONNECTED }

    override fun getState() = CallEndReason.TIMED_OUT

    override fun buildPayload() = super.buildPayload().apply { addProperty("reason", reason.name.lowercase()) }
}

/** The service's ack of an end request, with the call as it ended. */
internal open class SequencedCallSignal(command: String, type: String) : BaseResponse(command, type), Identified {
    @SerializedName("call_id")
    private val callId: String = ""

    @SerializedName("ended_call")
    val call: EndedCall? = null

    @SerializedName("sequence_number")
    private val sequenceNumber: Int = -1

    open fun getState(): CallEndReason = CallEndReason.COMPLETED

    val signal: CallEndReason
        get() = getState()

    override fun getName() = callId

    override fun getPriority() = sequenceNumber
}

// endregion

// region Peer connection signals

/** A signal for one peer connection of a call. */
open class PeerConnectionSignal(command: String, type: String? = null) : BaseCallCommand(command, type) {
    @JvmField
    @SerializedName("peer_connection_id")
    val peerConnectionId: String? = null

    fun getPeerConnectionId() = peerConnectionId
}

/** The caller's offer. */
class SdpSignal : PeerConnectionSignal(ProtocolCommands.sdpCommand(), "offer") {
    @SerializedName("sdp")
    val sdp: String? = null
}

class IceCandidateData(
    @SerializedName("sdp_mid") val sdpMid: String,
    @SerializedName("sdp_m_line_index") val sdpMLineIndex: Int,
    @SerializedName("sdp") val sdp: String,
)

class IceCandidateSignal : PeerConnectionSignal("ice") {
    @SerializedName("candidate")
    val candidate: IceCandidateData? = null
}

class IceCandidatesSignal : PeerConnectionSignal("ice", "batch") {
    @SerializedName("candidates")
    val candidates: List<IceCandidateData>? = null
}

// endregion

// region Incoming call pushes

/** An incoming call: the callee hears it ringing. */
class CallSignal : BaseCallCommand(ProtocolCommands.command(), ProtocolCommands.dialType()), Push {
    @SerializedName("message_id")
    override val messageId: String = ""

    @SerializedName("caller")
    val caller: CallParticipant? = null

    @SerializedName("callee")
    val callee: CallParticipant? = null

    @SerializedName("is_video_call")
    val isVideoCall: Boolean = false

    @SerializedName("delivery_info")
    private val deliveryInfo: DeliveryInfo? = null

    fun getDeliveryInfo() = deliveryInfo
}

/** The caller canceled before the call was answered. */
class CanceledCallResult : BaseCallCommand(ProtocolCommands.callEventCommand(), ProtocolCommands.cancelType()), Push {
    @SerializedName("message_id")
    override val messageId: String = ""

    @SerializedName("delivery_info")
    private val deliveryInfo: DeliveryInfo? = null

    fun getDeliveryInfo() = deliveryInfo
}

/** Another device of the callee accepted the call. */
class CallStartSignal(callId: String = "") : BaseCallCommand(ProtocolCommands.command(), "start") {
    init {
        this.callId = callId
    }
}

/** A decline replayed from the service's signal list. */
class DeclineResult(private val declineResponse: BaseCallCommand) : CommandMessage(null, null), CallEvent {
    fun getCallId() = declineResponse.callId
}

// endregion

// region Missed signals

internal class MissedCallSignalRequest(private val callIds: List<String>) : DirectCallRequest("signals", null) {
    override fun buildPayload() = JsonObject().apply {
        add("call_ids", JsonArray().apply { callIds.forEach { add(it) } })
    }
}

/** The signals of one call that this client has not received yet. */
class CallSignalList {
    @SerializedName("role")
    val role: ParticipantRole? = null

    @SerializedName("owner_id")
    val ownerId: String? = null

    @SerializedName("callee_id")
    val calleeId: String? = null

    @SerializedName("call")
    val callCommand: BaseCallCommand? = null

    @SerializedName("decline")
    val declineResponse: BaseCallCommand? = null

    @SerializedName("call_id")
    val name: String = ""

    @SerializedName("commands")
    private val rawCommands: List<JsonObject> = emptyList()

    val commands: List<BaseCommand>
        get() = rawCommands.mapNotNull { CommandFactory.parse(it) }

    /** The list is replayed right after; nothing is kept for it. */
    fun ack() = Unit
}

class CallSignalResponse : BaseResponse("signals", null) {
    @SerializedName("call_signals")
    val callSignals: List<CallSignalList> = emptyList()
}

// endregion

/** Sends the merged summary of a call to the service. */
class CallSummaryRequest(private val summary: CallSummary) : ApiRequest("call_summary", null) {
    override val url get() = "/v1/calls/${summary.callId}/summary"
    override val payload: String get() = CommandFactory.gson.toJson(summary.toStatsMap())
}

/** This side's description or ICE candidate for the peer; the service relays it as it is. */
internal class PeerSignalRequest(command: String, type: String?, private val fields: JsonObject) :
    DirectCallRequest(command, type) {
    override fun isEnabled() = false

    override fun buildPayload(): JsonObject = fields.deepCopy()
}
