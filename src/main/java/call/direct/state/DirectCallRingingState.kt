/*
 * Drives the callee side while an incoming call rings. On entry it arms the state timer with the
 * configured dial timeout, starts keepalive, creates a peer connection client, plays the ringing
 * sound and fires RINGING. onExit stops the timer and sounds on every way out. Accepting sends the
 * accept request and passes the TURN credential to the accepting state. A decline, a remote end,
 * an end acknowledgement, another device accepting or the timer firing (which sends no-answer) all
 * go to closing.
 */
package call.direct.state

import app.call.DeclineCallSignal
import app.call.NoAnswerCallSignal
import app.call.SequencedCallSignal
import app.call.CallEndCommand
import app.stats.video.TurnCredential
import call.sdk.CallError
import call.sdk.CallSdk
import calls.DirectCall

/**
 * The credential is not used in this state; it is held until accept passes it to the accepting
 * state.
 */
internal class DirectCallRingingState(
    private val turnCredential: TurnCredential?,
) : DirectCallState() {
    init {
        timeoutMillis = (CallSdk.CallConfig.dialTimeout * 1000).toLong()
    }

    override val stateName: String
        get() = DirectCallRingingState::class.java.simpleName

    // region DirectCallState

    override fun onEnter(context: DirectCallStateManager) {
        context.startStateTimer(timeoutMillis)
        context.directCall.let {
            it.startAliveTimer()
            it.createPeerConnectionClient(null)
            it.playCallSound(CallSdk.CallState.RINGING)
            it.fireEvent(DirectCall.CallEvent.RINGING)
        }
    }

    override fun onExit(context: DirectCallStateManager) {
        context.stopStateTimer()
        context.directCall.stopSounds()
    }

    /**
     * The base call first records OTHER_DEVICE_ACCEPTED as the local end reason, which the ending
     * state then logs as a non-normal end.
     */
    override fun onOtherDeviceAccepted(context: DirectCallStateManager) {
        super.onOtherDeviceAccepted(context)
        context.changeState(DirectCallClosingState())
    }

    override fun accept(context: DirectCallStateManager) {
        super.accept(context)
        context.directCall.sendAcceptRequest()
        context.changeState(DirectCallAcceptingState(turnCredential))
    }

    override fun end(context: DirectCallStateManager) {
        super.end(context)
        context.directCall.callId?.let {
            context.directCall.sendEndRequest(DeclineCallSignal(it))
        }
        context.changeState(DirectCallClosingState())
    }

    override fun onEndReceived(context: DirectCallStateManager, command: CallEndCommand) {
        super.onEndReceived(context, command)
        context.changeState(DirectCallClosingState())
    }

    override fun onEndAckReceived(
        context: DirectCallStateManager,
        response: SequencedCallSignal,
        error: CallError?,
    ) {
        // The state closes even when the acknowledgement carries an error. The base call records
        // the end only when there is no error.
        super.onEndAckReceived(context, response, error)
        context.changeState(DirectCallClosingState())
    }

    override fun onStateTimeout(context: DirectCallStateManager) {
        super.onStateTimeout(context)
        context.directCall.callId?.let {
            context.directCall.sendEndRequest(NoAnswerCallSignal(callId = it))
        }
        context.changeState(DirectCallClosingState())
    }

    // endregion
}
