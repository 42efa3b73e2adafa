// Stand-in for WebRTC's Java audio device module (audio device, not available here): it takes its
// settings and callbacks and uses none; no audio is recorded or played.
package org.webrtc.audio

import android.content.Context

class JavaAudioDeviceModule private constructor() : AudioDeviceModule {
    interface AudioRecordErrorCallback
    interface AudioTrackErrorCallback
    interface SamplesReadyCallback

    class Builder internal constructor() {
        fun setUseHardwareAcousticEchoCanceler(enable: Boolean) = this
        fun setUseHardwareNoiseSuppressor(enable: Boolean) = this
        fun setAudioRecordErrorCallback(callback: AudioRecordErrorCallback) = this
        fun setAudioTrackErrorCallback(callback: AudioTrackErrorCallback) = this
        fun setAudioSource(audioSource: Int) = this
        fun setSamplesReadyCallback(callback: SamplesReadyCallback) = this
        fun setPlaybackSamplesReadyCallback(callback: SamplesReadyCallback) = this
        fun createAudioDeviceModule() = JavaAudioDeviceModule()
    }

    override fun release() {}

    companion object {
        fun builder(context: Context) = Builder()
    }
}
