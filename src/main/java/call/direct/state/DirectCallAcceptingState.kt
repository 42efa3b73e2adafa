/*
 * Drives the callee side after the user accepts a ringing call. On entry it starts the peer
 * connection and begins connecting, then waits for the server's accept acknowledgement or the
 * caller's offer. A failed acknowledgement records ACCEPT_FAILED locally and closes. A successful
 * one, or an arriving offer, moves to established as non-initiator, carrying the offer when there
 * is one. A user end, a remote end and a connection timeout all go to closing; the first and last
 * send an end or timeout signal when a call id is known.
 */
package call.direct.state

import app.call.CallEndCommand
import app.call.CallEndedCommand
import app.call.CallEventCommand
import app.call.SdpSignal
import app.call.TimeoutCallSignal
import call.sdk.CallEndReason
import call.sdk.CallError
import app.stats.video.TurnCredential

/**
 * This TURN credential is handed over from the ringing state. It may be null and is passed as is
 * to applyTurnCredential.
 */
internal class DirectCallAcceptingState(
    private val turnCredential: TurnCredential?,
) : DirectCallState() {
    override val stateName: String
        get() = DirectCallAcceptingState::class.java.simpleName

    // region DirectCallState

    override fun onEnter(context: DirectCallStateManager) {
        context.directCall.let {
            // The peer connection is started on the active client before connecting. Order: start,
            // apply the TURN credential, connect.
            it.startPeerConnection(it.activePeerConnectionClient)
            it.applyTurnCredential(turnCredential)
            it.startConnecting()
        }
    }

    override fun onExit(context: DirectCallStateManager) {
    }

    override fun onAcceptAckReceived(
        context: DirectCallStateManager,
        response: CallEventCommand,
        error: CallError?,
    ) {
        super.onAcceptAckReceived(context, response, error)
        val state = if (error != null) {
            context.directCall.setLocalEndedCall(CallEndReason.ACCEPT_FAILED)
            DirectCallClosingState()
        } else {
            // No offer is passed here, so the established state starts with offerPending false and
            // applies an offer only when one arrives later.
            DirectCallEstablishedState(false, null)
        }
        context.changeState(state)
    }

    override fun onEndReceived(context: DirectCallStateManager, command: CallEndCommand) {
        super.onEndReceived(context, command)
        context.changeState(DirectCallClosingState())
    }

    override fun end(context: DirectCallStateManager) {
        super.end(context)
        context.directCall.callId?.let {
            context.directCall.sendEndRequest(CallEndedCommand(callId = it))
        }
        context.changeState(DirectCallClosingState())
    }

    /**
     * The reason is OFFER_NOT_RECEIVED because no offer has come in this state; once one does, the
     * state becomes established.
     */
    override fun onConnectionTimeout(context: DirectCallStateManager) {
        super.onConnectionTimeout(context)
        context.directCall.let {
            it.callId?.let { callId ->
                val signal = TimeoutCallSignal(
                    callId = callId,
                    reason = TimeoutCallSignal.TimeoutReason.OFFER_NOT_RECEIVED
                )
                it.sendEndRequest(signal)
            }
        }
        context.changeState(DirectCallClosingState())
    }

    // endregion

    // region Incoming Signal Events

    override fun onOfferReceived(context: DirectCallStateManager, command: SdpSignal) {
        super.onOfferReceived(context, command)
        // The offer goes to the next state, which applies it as the remote description in its
        // onEnter.
        context.changeState(DirectCallEstablishedState(false, command))
    }

    // endregion
}
