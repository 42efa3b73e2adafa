/*
 * A call-end signal under the command and completed type whose status is always
 * CallEndReason.COMPLETED.
 */
package app.call

import call.sdk.CallEndReason
import signal.protocol.ProtocolCommands

class CallCompletedCommand : CallEndCommand(ProtocolCommands.command(), ProtocolCommands.completedType()) {

    private val status: CallEndReason = CallEndReason.COMPLETED

    override fun getStatus(): CallEndReason {
        return status
    }
}
