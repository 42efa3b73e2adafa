package app.call

import app.stats.video.VideoCapability
import call.sdk.TokenHolder
import lf.g_2
import lf.m_2
import signal.protocol.DirectCallRequest
import signal.protocol.ProtocolCommands

/**
 * 콜 다이얼 명령어
 * @param calleeId 상대방 아이디
 */
class CallDialCommand(
    private val calleeId: String,
    private val isVideoCall: Boolean,
    private val audioConstraints: Boolean,
    private val videoConstraints: Boolean,
    private val customItems: MutableMap<String, String>?,
    private val capabilities: List<VideoCapability>,
    private val chatOptions: TokenHolder?,
) : DirectCallRequest(ProtocolCommands.command(), ProtocolCommands.dialType()) {

    private val isActive: Boolean = true

    override fun getPayload(): m_2 {
        val payload = m_2().apply {
            L("callee_id", calleeId)
            H("is_video_call", isVideoCall)

            // constraints is always included, even when both audio and video are false.
            val constraints = m_2().apply {
                H("audio", audioConstraints)
                H("video", videoConstraints)
            }
            C("constraints", constraints)

            // When customItems is null or empty, no custom_items object is built.
            if (!customItems.isNullOrEmpty()) {
                val customItemsObject = m_2().apply {
                    customItems?.entries?.forEach {
                        L(it.key, it.value)
                    }
                }

                C("custom_items", customItemsObject)
            }

            // Each capability goes in as its toString() value, in list order; an empty list still
            // builds an empty array.
            val capabilitiesArray = g_2().apply {
                capabilities.forEach {
                    K(it.toString())
                }
            }
            C("capabilities", capabilitiesArray)

            // sb_chat is built only when chatOptions and its token are both non-null.
            chatOptions?.token?.let {
                val sbChat = m_2().apply {
                    L("channel_url", it)
                }
                C("sb_chat", sbChat)
            }
        }
        return payload
    }
}
