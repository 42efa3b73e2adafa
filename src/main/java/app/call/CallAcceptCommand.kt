package app.call

import app.stats.video.VideoCapability
import lf.g_2
import lf.m_2
import signal.protocol.DirectCallRequest
import signal.protocol.ProtocolCommands

/**
 * 통화 수락 명령어
 */
internal class CallAcceptCommand(
    private val callId: String,
    private val audioConstraints: Boolean,
    private val videoConstraints: Boolean,
    private val capabilities: List<VideoCapability>,
) : DirectCallRequest(ProtocolCommands.command(), ProtocolCommands.infoType()) {

    private val isActive: Boolean = true

    override fun getPayload(): m_2 {
        val payload = m_2().apply {
            L("call_id", callId)

            // Unlike dial, accept has no callee, video flag, custom items or chat options;
            // constraints are always included.
            val constraints = m_2().apply {
                H("audio", audioConstraints)
                H("video", videoConstraints)
            }
            C("constraints", constraints)

            // Capabilities use the same toString() form and list order as in CallDialCommand.
            val capabilitiesArray = g_2().apply {
                capabilities.forEach {
                    K(it.toString())
                }
            }
            C("capabilities", capabilitiesArray)
        }

        return payload
    }
}
