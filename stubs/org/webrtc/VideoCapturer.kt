// Stand-in for WebRTC's video capturer interface (camera device, not available here).
package org.webrtc

import android.content.Context

interface VideoCapturer {
    fun initialize(surfaceTextureHelper: SurfaceTextureHelper?, applicationContext: Context, capturerObserver: Any?)
    fun stopCapture()
    fun startCapture(width: Int, height: Int, framerate: Int)
    fun dispose()
}
