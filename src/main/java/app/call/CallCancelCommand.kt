package app.call

import lf.m_2
import signal.protocol.DirectCallRequest
import signal.protocol.ProtocolCommands

/**
 * Uses callEventCommand() rather than command(), and carries only the call id.
 */
class CallCancelCommand(private val callId: String) :
    DirectCallRequest(ProtocolCommands.callEventCommand(), ProtocolCommands.cancelType()) {

    override fun getPayload(): m_2 {
        return m_2().apply {
            L("call_id", callId)
        }
    }
}
