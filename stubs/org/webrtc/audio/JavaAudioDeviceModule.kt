// Stand-in for WebRTC's Java audio device module (audio device, not available here): it takes its
// settings and callbacks and uses none; no audio is recorded or played.
package org.webrtc.audio

import android.content.Context

class JavaAudioDeviceModule private constructor() : AudioDeviceModule {
    /** Audio record error callback. */
    interface b_2
    /** Audio track error callback. */
    interface d_2
    /** Samples-ready callback. */
    interface g_2

    class Builder internal constructor() {
        fun g(enable: Boolean) = this
        fun h(enable: Boolean) = this
        fun b(callback: b_2) = this
        fun d(callback: d_2) = this
        fun c(value: Int) = this
        fun f(callback: g_2) = this
        fun e(callback: g_2) = this
        fun a() = JavaAudioDeviceModule()
    }

    override fun release() {}

    companion object {
        /** builder */
        fun b(context: Context) = Builder()
    }
}
