/*
 * Runs SDP negotiation once both sides have agreed to the call. On entry it starts the connection
 * timer and fires ESTABLISHED. The initiator then creates the offer, while the other side applies
 * the offer carried from the accepting state or waits for one through onOfferReceived. An answer
 * sets the remote ANSWER description. Two flags record how far negotiation got, and
 * onConnectionTimeout uses them to pick the timeout reason it sends before closing; user and
 * remote ends also lead to closing.
 */
package call.direct.state

import app.call.CallEndCommand
import app.call.CallEndedCommand
import app.call.CallSdpCommand
import app.call.SdpSignal
import app.call.TimeoutCallSignal
import calls.DirectCall
import call.util.processSdp
import org.webrtc.SessionDescription

/**
 * The dialing state passes true with no offer. The accepting state passes false, with or without
 * the offer it received.
 */
internal class DirectCallEstablishedState(
    private val isInitiator: Boolean,
    private val offer: SdpSignal?,
) : DirectCallState() {
    override val stateName: String
        get() = DirectCallEstablishedState::class.java.simpleName

    /**
     * Also set true by applyOffer once an offer SDP is applied.
     */
    private var offerPending: Boolean = offer != null
    /**
     * onAnswerReceived sets this flag and nothing clears it. It marks that negotiation got past
     * the offer, for the timeout reason.
     */
    private var answerReceived: Boolean = false

    // region DirectCallState

    override fun onEnter(context: DirectCallStateManager) {
        context.startConnectionTimer()
        context.directCall.let {
            it.fireEvent(DirectCall.CallEvent.ESTABLISHED)
            if (isInitiator) {
                it.createOffer(false)
            } else {
                applyOffer(it, offer)
            }
        }
    }

    override fun onExit(context: DirectCallStateManager) {
    }

    override fun onOfferReceived(context: DirectCallStateManager, command: SdpSignal) {
        super.onOfferReceived(context, command)
        applyOffer(context.directCall, command)
    }

    override fun onAnswerReceived(context: DirectCallStateManager, command: CallSdpCommand) {
        super.onAnswerReceived(context, command)
        // The flag is set before the sdp is checked, so an answer with a null sdp still counts
        // toward the timeout reason.
        answerReceived = true
        context.directCall.let {
            it.updateStartedAt()
            command.sdp?.let { sdpInfo ->
                sdpInfo.processSdp { sdp ->
                    it.setRemoteDescription(
                        type = SessionDescription.Type.ANSWER,
                        sdp = sdp,
                        peerConnectionId = command.peerConnectionId
                    )
                }
            }
        }
    }

    override fun onEndReceived(context: DirectCallStateManager, command: CallEndCommand) {
        super.onEndReceived(context, command)
        context.changeState(DirectCallClosingState())
    }

    override fun end(context: DirectCallStateManager) {
        super.end(context)
        context.directCall.callId?.let {
            context.directCall.sendEndRequest(CallEndedCommand(it))
        }
        context.changeState(DirectCallClosingState())
    }

    /**
     * Worked cases: an initiator with no answer yet sends ANSWER_NOT_RECEIVED. A callee with no
     * offer in hand sends OFFER_NOT_RECEIVED. Any side holding an offer or an answer sends
     * WEBRTC_NOT_CONNECTED.
     */
    override fun onConnectionTimeout(context: DirectCallStateManager) {
        super.onConnectionTimeout(context)
        context.directCall.let {
            it.callId?.let { callId ->
                val reason = if (offerPending || answerReceived) {
                    TimeoutCallSignal.TimeoutReason.WEBRTC_NOT_CONNECTED
                } else {
                    if (isInitiator) {
                        TimeoutCallSignal.TimeoutReason.ANSWER_NOT_RECEIVED
                    } else {
                        TimeoutCallSignal.TimeoutReason.OFFER_NOT_RECEIVED
                    }
                }
                val signal = TimeoutCallSignal(callId, reason)
                it.sendEndRequest(signal)
            }
        }
        context.changeState(DirectCallClosingState())
    }

    // endregion

    private fun applyOffer(
        directCall: DirectCall,
        offer: SdpSignal?,
    ) {
        // Nothing happens when the offer, its sdp or the processed sdp is null. Otherwise it marks
        // offerPending, stamps the start time and sets the remote OFFER description on the peer
        // connection named in the signal.
        offer?.sdp?.processSdp { sdp ->
            if (sdp == null) {
                return@processSdp
            }
            offerPending = true
            directCall.let {
                it.updateStartedAt()
                it.setRemoteDescription(
                    type = SessionDescription.Type.OFFER,
                    sdp = sdp,
                    peerConnectionId = offer.peerConnectionId
                )
            }
        }
    }
}
