package app.call

import lf.m_2
import signal.protocol.DirectCallRequest
import signal.protocol.ProtocolCommands

internal class CallHoldCommand(
    private val callId: String,
    private val isOnHold: Boolean,
    private val wasRelayed: Boolean,
) : DirectCallRequest(ProtocolCommands.command(), ProtocolCommands.holdType()) {

    private val isActive: Boolean = true

    /**
     * Both flags are always included, so the payload states whether the call is held and whether
     * it was relayed.
     */
    override fun getPayload(): m_2 {
        return m_2().apply {
            L("call_id", callId)
            H("is_on_hold", isOnHold)
            H("was_relayed", wasRelayed)
        }
    }
}
