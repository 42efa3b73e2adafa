/*
 * Tears down media. On entry it stops the connection timer and asks the call to close its peer
 * connection, then waits for the closed callback before moving to ending.
 */
package call.direct.state

internal class DirectCallClosingState : DirectCallState() {
    override val stateName: String
        get() = DirectCallClosingState::class.java.simpleName

    override fun onEnter(context: DirectCallStateManager) {
        context.stopConnectionTimer()
        context.directCall.closePeerConnection()
    }

    override fun onExit(context: DirectCallStateManager) {
    }

    override fun onPeerConnectionClosed(context: DirectCallStateManager) {
        super.onPeerConnectionClosed(context)
        context.changeState(DirectCallEndingState())
    }
}
