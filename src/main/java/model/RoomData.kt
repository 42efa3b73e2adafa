package model

import call.sdk.LocalParticipant
import call.sdk.RoomState
import com.google.gson.annotations.SerializedName

/** A room as the service sends it. */
class RoomData(
    @SerializedName("room_id") val roomId: String = "",
    @SerializedName("state") val state: RoomState = RoomState.OPEN,
    @SerializedName("is_active") val isActive: Boolean = false,
    @SerializedName("local_participant") val localParticipant: LocalParticipant = LocalParticipant(""),
)
