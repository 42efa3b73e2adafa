/*
 * Plain value holders: one connection's audio and video directions, codec choices and
 * audio-processing switches, and a capture size in pixels.
 */
package app.call2

/**
 * Media settings one PeerConnectionClient is created with.
 */
data class PeerConnectionParameters(
    val audioDirection: MediaDirection,
    val videoDirection: MediaDirection,
    val isVideoCallEnabled: Boolean,
    val audioCodec: String?,
    val videoCodec: String?,
    val isBuiltInAecDisabled: Boolean,
    val isBuiltInNsDisabled: Boolean,
    val isVideoCodecHwAcceleration: Boolean,
)

data class CaptureFormat(val width: Int, val height: Int)
