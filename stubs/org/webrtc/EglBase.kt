// Stand-in for WebRTC's EGL base (renderer, not available here): only hands out its shared context.
package org.webrtc

class EglBase {
    class Context internal constructor()

    private val context = Context()

    /** The shared EGL context. */
    fun getEglBaseContext(): Context = context
}
