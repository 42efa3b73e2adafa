/*
 * Builds the payload that puts a call on or off hold, sending the call id, the is_on_hold flag and
 * the was_relayed flag under the command and hold type.
 */
package app.call

import com.google.gson.JsonObject
import signal.protocol.DirectCallRequest
import signal.protocol.ProtocolCommands

internal class CallHoldCommand(
    private val callId: String,
    private val isOnHold: Boolean,
    private val wasRelayed: Boolean,
) : DirectCallRequest(ProtocolCommands.command(), ProtocolCommands.holdType()) {

    private val isActive: Boolean = true

    override fun buildPayload(): JsonObject {
        return JsonObject().apply {
            addProperty("call_id", callId)
            addProperty("is_on_hold", isOnHold)
            addProperty("was_relayed", wasRelayed)
        }
    }
}
