// Stand-in for WebRTC's camera capturer (camera device, not available here): no frames are produced;
// it opens, closes and switches between the cameras of its enumerator and reports that to its handlers.
package org.webrtc

import android.content.Context

interface CameraVideoCapturer : VideoCapturer {
    interface CameraEventsHandler {
        fun onCameraError(errorDescription: String)
        fun onCameraDisconnected()
        fun onCameraFreeze(errorDescription: String)
        fun onCameraOpening(cameraName: String)
        fun onFirstFrameAvailable()
        fun onCameraClosed()
    }

    interface CameraSwitchHandler {
        fun onCameraSwitchDone(isFront: Boolean)
        fun onCameraSwitchError(errorDescription: String)
    }

    fun switchCamera(switchEventsHandler: CameraSwitchHandler?, cameraName: String)
}

internal class CameraCapturer(
    private var cameraName: String,
    private val eventsHandler: CameraVideoCapturer.CameraEventsHandler?,
    private val enumerator: CameraEnumerator,
) : CameraVideoCapturer {
    private var applicationContext: Context? = null
    private var capturing = false

    override fun initialize(surfaceTextureHelper: SurfaceTextureHelper?, applicationContext: Context, capturerObserver: Any?) {
        this.applicationContext = applicationContext
    }

    override fun startCapture(width: Int, height: Int, framerate: Int) {
        checkNotNull(applicationContext) { "CameraCapturer must be initialized before calling startCapture." }
        if (capturing) return
        eventsHandler?.onCameraOpening(cameraName)
        capturing = true
        // This is sent at once with no frame, while the real capturer reports it when a first
        // frame arrives.
        eventsHandler?.onFirstFrameAvailable()
    }

    override fun stopCapture() {
        if (!capturing) return
        capturing = false
        eventsHandler?.onCameraClosed()
    }

    override fun dispose() = stopCapture()

    override fun switchCamera(switchEventsHandler: CameraVideoCapturer.CameraSwitchHandler?, cameraName: String) {
        if (cameraName !in enumerator.deviceNames) {
            switchEventsHandler?.onCameraSwitchError("Attempted to switch to unknown camera device $cameraName")
            return
        }
        // A stopped capturer still switches here, while the real one reports an error when the
        // camera is not running.
        if (capturing) {
            eventsHandler?.onCameraClosed()
            eventsHandler?.onCameraOpening(cameraName)
        }
        this.cameraName = cameraName
        switchEventsHandler?.onCameraSwitchDone(enumerator.isFrontFacing(cameraName))
    }
}
