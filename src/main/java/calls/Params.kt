/*
 * Holds the values passed around calls: a user as the service names it, dial options set through
 * setters, and an invitation that ties its inviter and invitee to a room.
 */
package calls

import api.client.CommandRouterApi
import call.sdk.CallConfig
import call.sdk.Participant
import call.sdk.RoomRef
import com.google.gson.annotations.SerializedName

class User(@SerializedName("user_id") val userId: String)

class DialParams(val calleeId: String) {
    var isVideoEnabled = false
        private set
    var callConfig: CallConfig? = null
        private set

    /**
     * Each setter returns the same instance so options chain, e.g.
     * DialParams(id).setVideoEnabled(true).setCallConfig(config); isVideoEnabled stays false
     * unless set.
     */
    fun setVideoEnabled(enabled: Boolean): DialParams {
        isVideoEnabled = enabled
        return this
    }

    fun setCallConfig(callConfig: CallConfig?): DialParams {
        this.callConfig = callConfig
        return this
    }
}

class AcceptParams

/** An invitation into [room] from [inviter] to [invitee]. */
class Invitation(
    val invitationId: String,
    val inviter: Participant,
    val invitee: Participant,
    val room: RoomRef,
    private val commandSender: CommandRouterApi,
)
