/*
 * Drives the caller side after the server acknowledged the dial, waiting for the callee to answer.
 * On entry it arms a state timer and starts keepalive, connecting and media sync. onExit stops the
 * timer and sounds, so every transition out cleans up. An accept applies the callee's constraints,
 * TURN credential and capabilities, then moves to established as initiator. A remote end, a user
 * end (sends cancel) or the timer firing (sends no-answer) all close.
 */
package call.direct.state

import app.call.CallInfoCommand
import app.call.CallEndCommand
import app.call.CancelCallSignal
import app.call.NoAnswerCallSignal
import call.sdk.CallSdk

internal class DirectCallDialingState : DirectCallState() {
    init {
        // The configured dialTimeout is multiplied by 1000 to get milliseconds, so a value of 60
        // gives 60000. It is read once, when the state is constructed.
        timeoutMillis = (CallSdk.CallConfig.dialTimeout * 1000).toLong()
    }

    override val stateName: String
        get() = DirectCallDialingState::class.java.simpleName

    // region DirectCallState

    override fun onEnter(context: DirectCallStateManager) {
        context.startStateTimer(timeoutMillis)
        context.directCall.let {
            it.startAliveTimer()
            it.startConnecting()
            it.syncMediaSettings()
        }
    }

    override fun onExit(context: DirectCallStateManager) {
        context.stopStateTimer()
        context.directCall.stopSounds()
    }

    override fun onAcceptReceived(context: DirectCallStateManager, command: CallInfoCommand) {
        super.onAcceptReceived(context, command)
        context.directCall.let {
            it.callLogger.onAccepted()
            // The accept's payload carries the constraints, its meta the TURN credential.
            it.applyConstraints(command.getPayload())
            it.applyTurnCredential(command.getMeta())
            it.setRemoteCapabilities(command.capabilities)
        }
        // Passing true makes the established state create the offer itself.
        context.changeState(DirectCallEstablishedState(true, null))
    }

    override fun onEndReceived(context: DirectCallStateManager, command: CallEndCommand) {
        super.onEndReceived(context, command)
        context.changeState(DirectCallClosingState())
    }

    override fun end(context: DirectCallStateManager) {
        super.end(context)
        context.directCall.callId?.let {
            context.directCall.sendEndRequest(CancelCallSignal(callId = it))
        }
        context.changeState(DirectCallClosingState())
    }

    /**
     * This sends NoAnswer rather than the cancel that end() sends. Without a call id nothing is
     * sent, but the call still closes.
     */
    override fun onStateTimeout(context: DirectCallStateManager) {
        super.onStateTimeout(context)
        context.directCall.callId?.let {
            context.directCall.sendEndRequest(NoAnswerCallSignal(callId = it))
        }
        context.changeState(DirectCallClosingState())
    }

    // endregion
}
