/*
 * Defines the room events that change who is in a room, plus the request acknowledging an
 * invitation. Added and removed events share one shape: participants, custom items and the time
 * they took effect, null or zero when absent. InvitationReceivedEvent posts the inviter's id to
 * the room's invitation path.
 */
package events

import call.sdk.Participant
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import signal.protocol.ApiRequest
import signal.protocol.RoomCallEnvelope

abstract class ParticipantsCommand(type: String) : RoomCallEnvelope(type) {
    @SerializedName("participants")
    val participants: Collection<Participant>? = null

    @SerializedName("custom_items")
    val customItems: Map<String, String>? = null

    @SerializedName("affected_at")
    val affectedAt: Long = 0
}

class ParticipantsAddedCommand : ParticipantsCommand("participants_added")
class ParticipantsRemovedCommand : ParticipantsCommand("participants_removed")

/** Tells the service that the invitation reached this client. */
class InvitationReceivedEvent(private val roomId: String, private val inviterId: String) : ApiRequest("room", "invitation_received") {
    override val url get() = "/v1/rooms/$roomId/invitation_received"
    override val payload: String get() = JsonObject().apply { addProperty("inviter_id", inviterId) }.toString()
}
