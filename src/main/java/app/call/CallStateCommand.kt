package app.call

import lf.m_2
import signal.protocol.DirectCallRequest
import signal.protocol.ProtocolCommands

class CallStateCommand(
    private val callId: String,
    private val isEnabled: Boolean,
) : DirectCallRequest(ProtocolCommands.mediaCommand(), ProtocolCommands.mediaType()) {

    /**
     * Same payload keys as CallEnabledCommand, but uses mediaType() instead of enabledType().
     */
    override fun getPayload(): m_2 {
        return m_2().apply {
            L("call_id", callId)
            H("is_enabled", isEnabled)
        }
    }
}
