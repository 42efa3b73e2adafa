/*
 * Base for signals that report a call's end: each subclass supplies its CallEndReason through
 * getStatus, and signal simply forwards it. The ended call and sequence number come from the JSON
 * keys ended_call and sequence_number; as Identified, it is named by call id and ranked by
 * sequence number, -1 by default.
 */
package app.call

import call.sdk.CallEndReason
import call.sdk.EndedCall
import com.google.gson.annotations.SerializedName
import signal.protocol.BaseCallCommand
import signal.protocol.Identified

abstract class CallEndCommand(command: String, type: String) : BaseCallCommand(command, type), Identified {

    @SerializedName("ended_call")
    val endedCall: EndedCall? = null

    @SerializedName("sequence_number")
    private val sequenceNumber: Int = -1

    abstract fun getStatus(): CallEndReason

    val signal: CallEndReason
        get() = getStatus()
    val call: EndedCall?
        get() = endedCall

    override fun getName(): String {
        return callId
    }

    override fun getPriority(): Int {
        return sequenceNumber
    }
}
