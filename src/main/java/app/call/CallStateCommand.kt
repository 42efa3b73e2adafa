/*
 * Builds the same call_id and is_enabled payload as CallEnabledCommand, but sends it under the
 * media command with the media type instead.
 */
package app.call

import com.google.gson.JsonObject
import signal.protocol.DirectCallRequest
import signal.protocol.ProtocolCommands

class CallStateCommand(
    private val callId: String,
    private val isEnabled: Boolean,
) : DirectCallRequest(ProtocolCommands.mediaCommand(), ProtocolCommands.mediaType()) {

    override fun buildPayload(): JsonObject {
        return JsonObject().apply {
            addProperty("call_id", callId)
            addProperty("is_enabled", isEnabled)
        }
    }
}
