/*
 * Defines the room events the service pushes, each a RoomCallEnvelope whose type string names the
 * event. Most carry the room's current data, and the invitation events add the inviter and
 * invitee. The enable event changes nothing, and the deleted event carries only a reason and a
 * closing time besides the room id.
 */
package commands

import call.sdk.Participant
import com.google.gson.annotations.SerializedName
import model.RoomData
import signal.protocol.RoomCallEnvelope

/** A room event carrying the room's data as it now stands. */
abstract class RoomCommand(type: String) : RoomCallEnvelope(type) {
    @SerializedName("room")
    private val room: RoomData? = null

    /**
     * When the message has no room object, process falls back to a RoomData holding only this
     * envelope's roomId and defaults, so callers never get null.
     */
    fun process(): RoomData = room ?: RoomData(roomId)
}

abstract class InvitationCommand(type: String) : RoomCommand(type) {
    @SerializedName("inviter")
    val inviter: Participant = Participant()

    @SerializedName("invitee")
    val invitee: Participant = Participant()
}

class InvitationCreatedCommand : InvitationCommand("invitation_created")
class InvitationAcceptedCommand : InvitationCommand("invitation_accepted")
class InvitationDeclinedCommand : InvitationCommand("invitation_declined")
class InvitationRevokedCommand : InvitationCommand("invitation_revoked")
class RoomStateCommand : RoomCommand("state")
class RoomLeaveCommand : RoomCommand("leave")
class RoomUpdateCommand : RoomCommand("update")
class RoomCloseCommand : RoomCommand("close")
class RoomRejoinCommand : RoomCommand("rejoin")

/** Nothing in the room changes on it yet. */
class RoomEnableCommand : RoomCallEnvelope("enable") {
    fun process() = this
    fun handle() = Unit
}

class RoomDeletedCommand : RoomCallEnvelope("deleted") {
    @SerializedName("reason")
    val reason: String = ""

    @SerializedName("closed_at")
    val closedAt: Long = 0
}
