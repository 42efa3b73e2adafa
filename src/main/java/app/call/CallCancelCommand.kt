/*
 * Builds the payload that cancels a call, sent under the call-event command with the cancel type;
 * the payload carries only the call id.
 */
package app.call

import com.google.gson.JsonObject
import signal.protocol.DirectCallRequest
import signal.protocol.ProtocolCommands

class CallCancelCommand(private val callId: String) :
    DirectCallRequest(ProtocolCommands.callEventCommand(), ProtocolCommands.cancelType()) {

    override fun buildPayload(): JsonObject {
        return JsonObject().apply {
            addProperty("call_id", callId)
        }
    }
}
