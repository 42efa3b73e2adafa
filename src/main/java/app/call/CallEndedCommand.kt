/*
 * A call-id signal built from a known call id, under the command and completed type, whose state
 * is always CallEndReason.COMPLETED.
 */
package app.call

import call.sdk.CallEndReason
import signal.protocol.ProtocolCommands

internal class CallEndedCommand(callId: String) :
    CallIdSignal(ProtocolCommands.command(), ProtocolCommands.completedType(), callId) {
    private val status: CallEndReason = CallEndReason.COMPLETED
    override fun getState(): CallEndReason {
        return status
    }
}
