/*
 * Handles an outgoing call that the user ended before the server acknowledged the dial. On entry
 * it reports a failed dial to the handler. A later acknowledgement, if it carries no error, fills
 * in the call's details and sends a cancel for that call id. The state then moves to ended
 * whatever the acknowledgement said.
 */
package call.direct.state

import app.call.CallInviteCommand
import app.call.CancelCallSignal
import call.dial.DialHandler
import call.sdk.CallError

internal class DirectCallAbortedState(
    private val dialHandler: DialHandler?,
) : DirectCallState() {
    override val stateName: String
        get() = DirectCallAbortedState::class.java.simpleName

    // region DirectCallState

    override fun onEnter(context: DirectCallStateManager) {
        // Error code reported to the dial handler when the dial was aborted
        dialHandler?.onDialResult(null, CallError.errorWithCode(1800100))
    }

    override fun onExit(context: DirectCallStateManager) {
    }

    override fun onDialAckReceived(
        context: DirectCallStateManager,
        response: CallInviteCommand,
        error: CallError?,
    ) {
        super.onDialAckReceived(context, response, error)
        if (error == null) {
            response.let { call ->
                context.directCall.let {
                    it.setVideoEnabled(call.isVideoCall)
                    it.setParties(call.caller, call.callee)
                    it.setCallId(call.callId)
                    // The call id is known only from this acknowledgement, so the cancel can be
                    // sent only here, after the fields above are set.
                    it.sendEndRequest(CancelCallSignal(call.callId))
                }
            }
        }
        // This runs on both success and error, so any dial acknowledgement ends the call.
        context.changeState(DirectCallEndedState())
    }

    // endregion
}
