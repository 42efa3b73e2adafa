/*
 * Describes an incoming invite read from JSON: caller, callee, call id, whether it is a video call
 * and a sequence number. It is named by call id and ranked by sequence number for Identified;
 * caller and callee are null when absent, the call id defaults to empty and the sequence number to
 * -1.
 */
package app.call

import call.sdk.CallParticipant
import com.google.gson.annotations.SerializedName
import signal.protocol.BaseResponse
import signal.protocol.Identified
import signal.protocol.ProtocolCommands

internal class CallInviteCommand(
    @SerializedName("caller")
    val caller: CallParticipant? = null,
    @SerializedName("callee")
    val callee: CallParticipant? = null,
) : BaseResponse(ProtocolCommands.command(), ProtocolCommands.inviteType()), Identified {

    @SerializedName("is_video_call")
    private var videoCall: Boolean = false

    @SerializedName("call_id")
    val callId: String = ""

    @SerializedName("sequence_number")
    private val sequenceNumber: Int = -1

    /**
     * isVideoCall exposes the private videoCall flag, which starts as false.
     */
    val isVideoCall: Boolean
        get() = videoCall

    override fun getName(): String {
        return callId
    }

    override fun getPriority(): Int {
        return sequenceNumber
    }
}
