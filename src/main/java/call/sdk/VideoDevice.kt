package call.sdk

import android.hardware.camera2.CameraCharacteristics

/**
 * A camera the device offers: its name, which way it faces, and its characteristics when known.
 */
data class VideoDevice(val deviceName: String, val facing: Facing, val characteristics: CameraCharacteristics?) {
    enum class Facing { FRONT, BACK, UNSPECIFIED }

    companion object {
        @JvmStatic
        fun create(deviceName: String, facing: Facing, characteristics: CameraCharacteristics?) =
            VideoDevice(deviceName, facing, characteristics)
    }
}
