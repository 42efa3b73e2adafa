/*
 * Builds the JSON payload for dialing a callee: who is called, whether it is a video call,
 * audio/video constraints, optional custom items, the video capabilities and an optional chat
 * channel, each under a fixed key. Optional parts are added only when present, so their keys can
 * be missing from the payload.
 */
package app.call

import app.stats.video.VideoCapability
import call.sdk.TokenHolder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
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

    override fun buildPayload(): JsonObject {
        return JsonObject().apply {
            addProperty("callee_id", calleeId)
            addProperty("is_video_call", isVideoCall)

            val constraints = JsonObject().apply {
                addProperty("audio", audioConstraints)
                addProperty("video", videoConstraints)
            }
            add("constraints", constraints)

            // custom_items is sent only for a non-null, non-empty map; for example {"a":"1"}
            // yields custom_items {"a":"1"}, while null or an empty map leaves the key out.
            if (!customItems.isNullOrEmpty()) {
                val customItemsObject = JsonObject().apply {
                    customItems?.entries?.forEach {
                        addProperty(it.key, it.value)
                    }
                }

                add("custom_items", customItemsObject)
            }

            val capabilitiesArray = JsonArray().apply {
                capabilities.forEach {
                    add(it.toString())
                }
            }
            add("capabilities", capabilitiesArray)

            // sb_chat is added only when chatOptions and its token are both non-null; the token is
            // sent as channel_url.
            chatOptions?.token?.let {
                val sbChat = JsonObject().apply {
                    addProperty("channel_url", it)
                }
                add("sb_chat", sbChat)
            }
        }
    }
}
