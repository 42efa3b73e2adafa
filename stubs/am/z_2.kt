// Stand-in for WebRTC's video capturer interface (camera device, not available here).
package am

import android.content.Context
import org.webrtc.g0_2

interface z_2 {
    /** initialize */
    fun b(surfaceTextureHelper: g0_2?, applicationContext: Context, capturerObserver: Any?)
    /** stopCapture */
    fun c()
    /** startCapture */
    fun d(width: Int, height: Int, framerate: Int)
    fun dispose()
}
