/*
 * A call-end signal under the command and no-answer type whose status is always
 * CallEndReason.NO_ANSWER.
 */
package app.call

import call.sdk.CallEndReason
import signal.protocol.ProtocolCommands

class CallNoAnswerCommand : CallEndCommand(ProtocolCommands.command(), ProtocolCommands.noAnswerType()) {

    private val status: CallEndReason = CallEndReason.NO_ANSWER

    override fun getStatus(): CallEndReason {
        return status
    }
}
