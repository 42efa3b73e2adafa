/*
 * Starts an outgoing call. On entry it creates a peer connection client and sends the dial request
 * to the callee, then waits for the acknowledgement. A user end before that aborts the call and
 * passes the dial handler to the aborted state. An acknowledgement with an error reports the dial
 * failure and ends the call; a successful one records the video flag, call id and parties and
 * moves to dialing.
 */
package call.direct.state

import app.call.CallInviteCommand
import call.dial.DialHandler
import call.sdk.CallError

internal class DirectCallIdleState(
    private val calleeId: String,
    private val dialHandler: DialHandler?,
) : DirectCallState() {
    override val stateName: String
        get() = DirectCallIdleState::class.java.simpleName

    // region DirectCallState

    override fun onEnter(context: DirectCallStateManager) {
        context.directCall.let {
            it.createPeerConnectionClient(null)
            it.sendDialRequest(calleeId)
        }
    }

    override fun onExit(context: DirectCallStateManager) {
    }

    override fun end(context: DirectCallStateManager) {
        super.end(context)
        context.directCall.abort()
        context.changeState(DirectCallAbortedState(dialHandler))
    }

    override fun onDialAckReceived(
        context: DirectCallStateManager,
        response: CallInviteCommand,
        error: CallError?,
    ) {
        super.onDialAckReceived(context, response, error)
        val newState = if (error != null) {
            context.directCall.onDialFailed()
            DirectCallEndedState()
        } else {
            response.let { call ->
                context.directCall.let {
                    it.setVideoEnabled(call.isVideoCall)
                    it.setCallId(call.callId)
                    it.setParties(call.caller, call.callee)
                }
            }
            DirectCallDialingState()
        }
        // The state changes before the handler is told, so the handler sees the call already in
        // its new state. On error the handler gets null instead of the call.
        context.changeState(newState)
        dialHandler?.onDialResult(if (error != null) null else context.directCall, error)
    }

    // endregion
}
