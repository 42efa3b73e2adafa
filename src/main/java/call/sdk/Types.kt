package call.sdk

import com.google.gson.annotations.SerializedName

typealias DirectCall = calls.DirectCall
typealias Call = calls.DirectCall
typealias SdkCall = calls.DirectCall
typealias DialParams = calls.DialParams
typealias User = calls.User
typealias Invitation = calls.Invitation
typealias SdkEvent = calls.Invitation
typealias CallRole = ParticipantRole

/** Per-call settings given with a dial; the SDK-wide ones are CallSdk.CallConfig. */
class CallConfig

class AuthenticateParams(val userId: String) {
    var accessToken: String? = null
        private set

    fun setAccessToken(accessToken: String?): AuthenticateParams {
        this.accessToken = accessToken
        return this
    }
}

enum class CallEndReason { COMPLETED, NO_ANSWER, CANCELED, DECLINED, TIMED_OUT, OTHER_DEVICE_ACCEPTED, ACCEPT_FAILED }

enum class CallEventType { CONNECTION_QUALITY_CHANGE }

enum class ParticipantRole {
    @SerializedName("caller") CALLER,
    @SerializedName("callee") CALLEE
}

class CallParticipant(@SerializedName("user_id") val userId: String? = null)

class EndedCall(@SerializedName("ended_by") val endedBy: String? = null)

enum class AudioDevice { SPEAKERPHONE, EARPIECE }

// region Room

open class Participant(@SerializedName("participant_id") val id: String = "")

class LocalParticipant(id: String) : Participant(id)

enum class RoomState { OPEN, DELETED }

interface RoomRef {
    val roomId: String
    var state: RoomState
    val invitations: java.util.concurrent.ConcurrentHashMap<String, Invitation>
    fun getLocalParticipant(): LocalParticipant
    fun update(roomObject: model.RoomData)
}

interface RoomListener {
    fun onParticipantsAdded(participants: List<Participant>)
    fun onParticipantsRemoved(participants: List<Participant>)
    fun onInvitationAccepted(invitation: Invitation)
    fun onInvitationDeclined(invitation: Invitation)
    fun onInvitationRevoked(invitation: Invitation)
}

// endregion
