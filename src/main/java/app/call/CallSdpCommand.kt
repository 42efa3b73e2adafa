/*
 * Carries an SDP string received under the sdp command; its setter is private, so outside code
 * only reads it, and the message is named by call id and ranked by sequence_number.
 */
package app.call

import com.google.gson.annotations.SerializedName
import signal.protocol.Identified
import signal.protocol.ProtocolCommands

class CallSdpCommand :
    PeerConnectionSignal(ProtocolCommands.sdpCommand()), Identified {

    @SerializedName("sdp")
    var sdp: String? = null
        private set

    @SerializedName("sequence_number")
    private val sequenceNumber: Int = -1

    override fun getName(): String {
        return callId
    }

    override fun getPriority(): Int {
        return sequenceNumber
    }
}
