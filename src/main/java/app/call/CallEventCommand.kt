/*
 * Describes a call event read from JSON; it is named by call_id and ranked by sequence_number,
 * which default to an empty string and -1 when the message lacks them.
 */
package app.call

import com.google.gson.annotations.SerializedName
import signal.protocol.BaseResponse
import signal.protocol.Identified
import signal.protocol.ProtocolCommands

class CallEventCommand :
    BaseResponse(ProtocolCommands.command(), ProtocolCommands.eventType()), Identified {

    @SerializedName("call_id")
    val callId: String = ""

    @SerializedName("sequence_number")
    private val sequenceNumber: Int = -1

    override fun getName(): String {
        return callId
    }

    override fun getPriority(): Int {
        return sequenceNumber
    }
}
