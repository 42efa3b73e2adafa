/*
 * Acts as a placeholder state with empty entry and exit actions. Every event falls through to the
 * base class's logging and end bookkeeping.
 */
package call.direct.state

internal class DirectCallNoneState : DirectCallState() {
    override val stateName: String
        get() = DirectCallNoneState::class.java.simpleName

    // region DirectCallState

    override fun onEnter(context: DirectCallStateManager) {
    }

    override fun onExit(context: DirectCallStateManager) {
    }

    // endregion
}
