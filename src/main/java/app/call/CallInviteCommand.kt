package app.call

import call.sdk.CallParticipant
import mf.c_2
import signal.protocol.BaseResponse
import signal.protocol.Identified
import signal.protocol.ProtocolCommands

internal class CallInviteCommand(
    @c_2("caller")
    val caller: CallParticipant? = null,
    @c_2("callee")
    val callee: CallParticipant? = null,
) : BaseResponse(ProtocolCommands.command(), ProtocolCommands.inviteType()), Identified {

    @c_2("is_video_call")
    private var videoCall: Boolean = false

    @c_2("call_id")
    val callId: String = ""

    @c_2("sequence_number")
    private val sequenceNumber: Int = -1

    /**
     * isVideo exposes the private videoCall flag, which starts as false.
     */
    val isVideo: Boolean
        get() = videoCall

    /**
     * The name is callId, which starts empty; the priority is sequenceNumber, which starts at -1.
     */
    override fun getName(): String {
        return callId
    }

    override fun getPriority(): Int {
        return sequenceNumber
    }
}
