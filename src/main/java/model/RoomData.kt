package model

import com.google.gson.annotations.SerializedName

/** A room as the service sends it. */
class RoomData(@SerializedName("room_id") val roomId: String = "")
