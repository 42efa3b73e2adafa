/*
 * Serves as the base class of the direct-call states. Each subclass implements onEnter and onExit
 * and overrides only the events it reacts to, calling super first so every event is logged with
 * the state name and call id. Most defaults do nothing beyond logging, with three exceptions that
 * share end bookkeeping. A remote end and an error-free end acknowledgement store the end signal
 * on the call, and another device accepting sets that as the local end reason. Subclasses then
 * move on through the context's changeState.
 */
package call.direct.state

import app.call.CallEndCommand
import app.call.CallEventCommand
import app.call.CallInfoCommand
import app.call.CallInviteCommand
import app.call.CallSdpCommand
import app.call.SdpSignal
import app.call.SequencedCallSignal
import call.sdk.CallEndReason
import call.sdk.CallError
import call.util.Logger

internal abstract class DirectCallState {
    /**
     * The default is 60000 ms. Dialing and ringing replace it in init with the configured dial
     * timeout.
     */
    var timeoutMillis: Long = 60000

    // region DirectCallState

    abstract val stateName: String

    open fun onStateTimeout(context: DirectCallStateManager) {
        Logger.debug("[${stateName}] onStateTimeout(callId: ${context.directCall.callId})")
    }

    open fun onConnectionTimeout(context: DirectCallStateManager) {
        Logger.debug("[${stateName}] onConnectionTimeout(callId: ${context.directCall.callId})")
    }

    abstract fun onEnter(context: DirectCallStateManager)

    abstract fun onExit(context: DirectCallStateManager)

    open fun accept(context: DirectCallStateManager) {
        Logger.debug("[${stateName}] accept(callId: ${context.directCall.callId})")
    }

    open fun end(context: DirectCallStateManager) {
        Logger.debug("[${stateName}] end(callId: ${context.directCall.callId})")
    }

    // endregion

    // region Incoming Signal Events

    open fun onAcceptReceived(context: DirectCallStateManager, command: CallInfoCommand) {
        Logger.debug("[${stateName}] onAcceptReceived(callId: ${context.directCall.callId})")
    }

    open fun onOfferReceived(context: DirectCallStateManager, command: SdpSignal) {
        Logger.debug("[${stateName}] onOfferReceived(callId: ${context.directCall.callId})")
    }

    open fun onAnswerReceived(context: DirectCallStateManager, command: CallSdpCommand) {
        Logger.debug("[${stateName}] onAnswerReceived(callId: ${context.directCall.callId})")
    }

    open fun onEndReceived(context: DirectCallStateManager, command: CallEndCommand) {
        Logger.debug("[${stateName}] onEndReceived(callId: ${context.directCall.callId}, type: ${command.javaClass.simpleName})")
        // This runs before the subclass changes state, so the end signal is stored before closing
        // begins.
        context.directCall.setEndedCall(command.signal, command.call)
    }

    // endregion

    // region Outgoing Signal Events

    open fun onEndAckReceived(
        context: DirectCallStateManager,
        response: SequencedCallSignal,
        error: CallError?,
    ) {
        Logger.debug("[${stateName}] onEndAckReceived(callId: ${context.directCall.callId}, type: ${response.javaClass.simpleName}, e: $error)")
        // A failed end request leaves the call's recorded end untouched.
        if (error == null) {
            context.directCall.setEndedCall(response.signal, response.call)
        }
    }

    open fun onDialAckReceived(
        context: DirectCallStateManager,
        response: CallInviteCommand,
        error: CallError?,
    ) {
        Logger.debug("[${stateName}] onDialAckReceived(callId: ${context.directCall.callId})")
    }

    open fun onAcceptAckReceived(
        context: DirectCallStateManager,
        response: CallEventCommand,
        error: CallError?,
    ) {
        Logger.debug("[${stateName}] onAcceptAckReceived(callId: ${context.directCall.callId}, e: $error)")
    }

    // endregion

    // region PeerConnection Events

    open fun onPeerConnectionClosed(context: DirectCallStateManager) {
        Logger.info("[${stateName}] onPeerConnectionClosed(callId: ${context.directCall.callId})")
    }

    open fun onOtherDeviceAccepted(context: DirectCallStateManager) {
        Logger.debug("[${stateName}] onOtherDeviceAccepted(callId: ${context.directCall.callId})")
        // This reason is stored so the ending state can tell it apart when logging whether the
        // call ended normally.
        context.directCall.setLocalEndedCall(CallEndReason.OTHER_DEVICE_ACCEPTED)
    }

    // endregion
}
