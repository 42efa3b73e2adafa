/*
 * Records the end of the call and moves straight on to ended. It stamps the end time, fires ENDED,
 * cancels the timeout timer and logs the end.
 */
package call.direct.state

import call.sdk.CallEndReason
import calls.DirectCall

internal class DirectCallEndingState : DirectCallState() {
    override val stateName: String
        get() = DirectCallEndingState::class.java.simpleName

    // region DirectCallState

    override fun onEnter(context: DirectCallStateManager) {
        context.directCall.let {
            it.updateEndedAt()
            it.fireEvent(DirectCall.CallEvent.ENDED)
            // An end caused by another device accepting is logged as not normal; every other end
            // reason counts as normal.
            val endedNormally = it.endResult != CallEndReason.OTHER_DEVICE_ACCEPTED
            it.cancelTimeoutTimer()
            it.callLogger.onEnded(endedNormally)
        }
        context.changeState(DirectCallEndedState())
    }

    override fun onExit(context: DirectCallStateManager) {
    }

    // endregion
}
