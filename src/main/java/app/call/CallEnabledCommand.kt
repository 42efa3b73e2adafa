package app.call

import lf.m_2
import signal.protocol.DirectCallRequest
import signal.protocol.ProtocolCommands

/**
 * 콜 활성화 명령어
 * @param callId 콜 아이디
 */
internal class CallEnabledCommand(
    private val callId: String,
    private val isEnabled: Boolean,
) : DirectCallRequest(ProtocolCommands.mediaCommand(), ProtocolCommands.enabledType()) {

    /**
     * A new payload is built on every call from the callId and isEnabled given at construction.
     */
    override fun getPayload(): m_2 {
        return m_2().apply {
            L("call_id", callId)
            H("is_enabled", isEnabled)
        }
    }
}
