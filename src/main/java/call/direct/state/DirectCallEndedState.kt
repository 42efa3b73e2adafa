/*
 * Serves as the resting end state. On entry it stops the keepalive timer and any call sounds, and
 * it overrides no event handlers, so later events get only the base class behaviour.
 */
package call.direct.state

internal class DirectCallEndedState : DirectCallState() {
    override val stateName: String
        get() = DirectCallEndedState::class.java.simpleName

    // region DirectCallState

    override fun onEnter(context: DirectCallStateManager) {
        context.directCall.stopAliveTimer()
        context.directCall.stopSounds()
    }

    override fun onExit(context: DirectCallStateManager) {
    }

    // endregion
}
