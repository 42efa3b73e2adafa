// Stand-in for WebRTC's surface texture helper (renderer, not available here): owns the capture thread.
package org.webrtc

import android.os.HandlerThread

class g0_2 private constructor(threadName: String) {
    private val thread = HandlerThread(threadName).apply { start() }

    /** dispose: ends the capture thread. */
    fun p() {
        thread.quitSafely()
    }

    companion object {
        /** create */
        fun n(threadName: String, sharedContext: s_2.Context?): g0_2? = g0_2(threadName)
    }
}
