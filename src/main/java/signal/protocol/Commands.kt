package signal.protocol

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import java.util.concurrent.atomic.AtomicInteger

/** Any message of the protocol, in either direction. */
interface BaseCommand {
    val command: String?
    val type: String?
}

/** Parsed from a server reply. */
interface ServerMessage
interface ResponseMessage
/** A call event, routed to the event receiver. */
interface CallEvent : BaseCommand
interface RequestIdentified {
    val requestId: String
}
interface ResponseIdentified {
    val requestId: String?
}
/** A pushed event, de-duplicated by its message id. */
interface Push : BaseCommand {
    val messageId: String
}

/**
 * Every message carries its command and type ("cmd", "type"); CommandFactory picks the class by
 * them.
 */
open class CommandMessage(
    @SerializedName("cmd") override val command: String?,
    @SerializedName("type") override val type: String?,
) : BaseCommand

typealias Command = BaseCommand
typealias SignalCommand = BaseCommand

open class BaseResponse(command: String?, type: String?) : CommandMessage(command, type), ResponseMessage, ServerMessage,
    ResponseIdentified {
    @SerializedName("req_id")
    override val requestId: String? = null
}

open class BaseCallCommand(command: String?, type: String?) : CommandMessage(command, type), CallEvent {
    @JvmField
    @SerializedName("call_id")
    var callId: String = ""

    fun getCallId(): String = callId
}

class ErrorResponse(
    @SerializedName("code") val code: Int = 1800207,
    @SerializedName("message") val message: String? = null,
) : BaseResponse(ProtocolCommands.errorCommand(), null)

/** Routed on a websocket (re)connect. */
class CallEventAck : CommandMessage(null, null), CallEvent

/** Marks the end of one call's replayed signals. */
class CallStateEvent(private val callId: String, private val snapshot: JsonObject?) : CommandMessage(null, null), CallEvent {
    fun getCallId() = callId
    fun getSnapshot() = snapshot
}

class SdkLogConfig : CommandMessage(ProtocolCommands.logCommand(), null), CallEvent {
    @SerializedName("log_level")
    private val logLevel: String = ""

    fun getLogLevel() = logLevel
}

/** A room event, handed to the room with its id. */
abstract class RoomCallEnvelope(type: String?) : CommandMessage(ProtocolCommands.roomCommand(), type), CallEvent {
    @SerializedName("room_id")
    val roomId: String = ""
}

object ProtocolCommands {
    fun command() = "call"
    fun callEventCommand() = "call_event"
    fun mediaCommand() = "media"
    fun sdpCommand() = "sdp"
    fun errorCommand() = "error"
    fun logCommand() = "log"
    fun roomCommand() = "room"
    fun infoType() = "info"
    fun cancelType() = "cancel"
    fun completedType() = "completed"
    fun dialType() = "dial"
    fun enabledType() = "enabled"
    fun eventType() = "event"
    fun finishedType() = "finished"
    fun holdType() = "hold"
    fun inviteType() = "invite"
    fun mediaType() = "media"
    fun noAnswerType() = "no_answer"
    fun statusType() = "status"
    fun pingType() = "ping"
}

/** Live peer connections. */
object ProtocolCounters {
    val counter = AtomicInteger()
}
