/*
 * Builds the payload that turns a call's media on or off, carrying the call id and the is_enabled
 * flag, sent under the media command with the enabled type.
 */
package app.call

import com.google.gson.JsonObject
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

    override fun buildPayload(): JsonObject {
        return JsonObject().apply {
            addProperty("call_id", callId)
            addProperty("is_enabled", isEnabled)
        }
    }
}
