// Stand-in for WebRTC's Java audio device module (audio device, not available here): it records its
// settings and callbacks; no audio is recorded or played.
package org.webrtc.audio

import android.content.Context
import bm.a_2

class JavaAudioDeviceModule private constructor(private val builder: Builder) : a_2 {
    /** Audio record error callback. */
    interface b_2
    /** Audio track error callback. */
    interface d_2
    /** Samples-ready callback. */
    interface g_2

    class Builder internal constructor(private val context: Context) {
        private var useHardwareAcousticEchoCanceler = true
        private var useHardwareNoiseSuppressor = true
        private var audioRecordErrorCallback: b_2? = null
        private var audioTrackErrorCallback: d_2? = null
        private var c = 0
        private var samplesReadyCallback: g_2? = null
        private var remoteSamplesReadyCallback: g_2? = null

        fun g(enable: Boolean) = apply { useHardwareAcousticEchoCanceler = enable }
        fun h(enable: Boolean) = apply { useHardwareNoiseSuppressor = enable }
        fun b(callback: b_2) = apply { audioRecordErrorCallback = callback }
        fun d(callback: d_2) = apply { audioTrackErrorCallback = callback }
        fun c(value: Int) = apply { c = value }
        fun f(callback: g_2) = apply { samplesReadyCallback = callback }
        fun e(callback: g_2) = apply { remoteSamplesReadyCallback = callback }
        fun a() = JavaAudioDeviceModule(this)
    }

    private var released = false

    override fun release() {
        released = true
    }

    companion object {
        /** builder */
        fun b(context: Context) = Builder(context)
    }
}
