// Stand-in for WebRTC's surface texture helper (renderer, not available here): owns the capture thread.
package org.webrtc

import android.os.HandlerThread

class SurfaceTextureHelper private constructor(threadName: String) {
    private val thread = HandlerThread(threadName).apply { start() }

    /** Ends the capture thread. */
    fun dispose() {
        thread.quitSafely()
    }

    companion object {
        fun create(threadName: String, sharedContext: EglBase.Context?): SurfaceTextureHelper? = SurfaceTextureHelper(threadName)
    }
}
