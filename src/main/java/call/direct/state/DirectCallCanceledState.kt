/*
 * Fires a RINGING event on the call and moves straight to closing, so it does not stay current
 * after onEnter.
 */
package call.direct.state

import calls.DirectCall

internal class DirectCallCanceledState : DirectCallState() {
    override val stateName: String
        get() = DirectCallCanceledState::class.java.simpleName

    // region DirectCallState

    override fun onEnter(context: DirectCallStateManager) {
        context.directCall.fireEvent(DirectCall.CallEvent.RINGING)
        context.changeState(DirectCallClosingState())
    }

    override fun onExit(context: DirectCallStateManager) {
    }

    // endregion
}
