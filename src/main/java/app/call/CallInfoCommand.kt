/*
 * Reads a call info message under the command and info type: the video capabilities the peer
 * reported, empty by default, plus a sequence number. It is named by call id for Identified and
 * ranked by sequence_number, which is -1 when the message lacks it.
 */
package app.call

import app.stats.video.TurnCredential
import app.stats.video.VideoCapability
import app.stats.video.VideoStats
import com.google.gson.annotations.SerializedName
import signal.protocol.BaseCallCommand
import signal.protocol.Identified
import signal.protocol.ProtocolCommands

internal class CallInfoCommand :
    BaseCallCommand(ProtocolCommands.command(), ProtocolCommands.infoType()), Identified {

    @SerializedName("capabilities")
    val capabilities: List<VideoCapability> = emptyList()

    @SerializedName("sequence_number")
    private val sequenceNumber: Int = -1

    fun getMeta(): TurnCredential? {
        return null
    }

    fun getPayload(): VideoStats? {
        return null
    }

    override fun getName(): String {
        return callId
    }

    override fun getPriority(): Int {
        return sequenceNumber
    }
}
