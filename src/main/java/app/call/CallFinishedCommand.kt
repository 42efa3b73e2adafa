/*
 * A sequenced call signal under the command and finished type whose state is always
 * CallEndReason.COMPLETED.
 */
package app.call

import call.sdk.CallEndReason
import signal.protocol.ProtocolCommands

internal class CallFinishedCommand :
    SequencedCallSignal(ProtocolCommands.command(), ProtocolCommands.finishedType()) {

    private val status: CallEndReason = CallEndReason.COMPLETED

    override fun getState(): CallEndReason {
        return status
    }
}
