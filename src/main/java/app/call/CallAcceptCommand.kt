/*
 * Builds the JSON payload for accepting a call: the call id, an audio/video constraints object and
 * the accepted video capabilities, sent as a direct call request under the command and info type
 * from ProtocolCommands.
 */
package app.call

import app.stats.video.VideoCapability
import com.google.gson.JsonArray
import com.google.gson.JsonObject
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

    override fun buildPayload(): JsonObject {
        return JsonObject().apply {
            addProperty("call_id", callId)

            val constraints = JsonObject().apply {
                addProperty("audio", audioConstraints)
                addProperty("video", videoConstraints)
            }
            add("constraints", constraints)

            // Each capability is written through its toString(), so the array holds strings; an
            // empty list still yields an empty capabilities array rather than dropping the key.
            val capabilitiesArray = JsonArray().apply {
                capabilities.forEach {
                    add(it.toString())
                }
            }
            add("capabilities", capabilitiesArray)
        }
    }
}
