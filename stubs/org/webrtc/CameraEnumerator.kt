// Stand-in for WebRTC's camera enumerators (camera device, not available here): the device has two
// cameras, "0" facing back and "1" facing front.
package org.webrtc

import android.content.Context
import android.os.Build

interface CameraEnumerator {
    val deviceNames: Array<String>
    fun isFrontFacing(deviceName: String): Boolean
    fun isBackFacing(deviceName: String): Boolean
    fun createCapturer(deviceName: String, eventsHandler: CameraVideoCapturer.CameraEventsHandler?): CameraVideoCapturer
}

open class Camera1Enumerator(private val captureToTexture: Boolean) : CameraEnumerator {
    /**
     * The list is fixed here, while the real enumerators read it from the device's cameras.
     */
    override val deviceNames: Array<String> get() = arrayOf("0", "1")
    override fun isFrontFacing(deviceName: String) = deviceName == "1"
    override fun isBackFacing(deviceName: String) = deviceName == "0"
    override fun createCapturer(deviceName: String, eventsHandler: CameraVideoCapturer.CameraEventsHandler?): CameraVideoCapturer =
        CameraCapturer(deviceName, eventsHandler, this)
}

class Camera2Enumerator(private val context: Context) : Camera1Enumerator(true) {
    companion object {
        fun isSupported(context: Context) = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
    }
}
