package app.stats.video

import android.os.Build
import app.calls2.PushTokenType
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import signal.protocol.CommandFactory

/** The device a push token belongs to; resent when it changes. */
data class PushDeviceInfo(
    @SerializedName("os_version") val osVersion: String = Build.VERSION.RELEASE ?: "",
    @SerializedName("model") val model: String = Build.MODEL ?: "",
) {
    fun toJson(): JsonObject = CommandFactory.gson.toJsonTree(this).asJsonObject
}

data class SavedPushToken(val token: String, val type: PushTokenType)

/** How a push reached the device. */
class DeliveryInfo(@SerializedName("type") val type: String? = null)

/** What CallInfoCommand.getMeta() returns (always null there); nothing reads a credential. */
class TurnCredential

/** The optional call features a client supports; this client declares none. */
enum class VideoCapability
