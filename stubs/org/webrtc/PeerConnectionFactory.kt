// Stand-in for WebRTC's peer connection factory (media engine, not available here): it must be
// initialised once (its library loaded through the given loader), takes but does not use its parts,
// and creates the stand-in PeerConnection.
package org.webrtc

import android.content.Context
import org.webrtc.audio.AudioDeviceModule

class PeerConnectionFactory private constructor() {
    class Options

    class InitializationOptions internal constructor(internal val nativeLibraryLoader: NativeLibraryLoader?) {
        /** Field trials and the internal tracer are not used here. */
        class Builder internal constructor() {
            private var nativeLibraryLoader: NativeLibraryLoader? = null

            fun setNativeLibraryLoader(loader: NativeLibraryLoader) = apply { nativeLibraryLoader = loader }
            fun setFieldTrials(fieldTrials: String) = this
            fun setEnableInternalTracer(enable: Boolean) = this
            fun createInitializationOptions() = InitializationOptions(nativeLibraryLoader)
        }

        companion object {
            fun builder(context: Context) = Builder()
        }
    }

    class Builder internal constructor() {
        fun setOptions(options: Options) = this
        fun setAudioDeviceModule(audioDeviceModule: AudioDeviceModule) = this
        fun setVideoEncoderFactory(encoderFactory: VideoEncoderFactory) = this
        fun setVideoDecoderFactory(decoderFactory: VideoDecoderFactory) = this
        fun createPeerConnectionFactory(): PeerConnectionFactory {
            check(initialized) { "PeerConnectionFactory.initialize was not called before creating a PeerConnectionFactory." }
            return PeerConnectionFactory()
        }
    }

    fun createPeerConnection(config: PeerConnection.RTCConfiguration, observer: PeerConnection.Observer) =
        PeerConnection(config, observer)

    companion object {
        @Volatile
        private var initialized = false

        /** Loads the engine's library through the given loader. */
        fun initialize(options: InitializationOptions) {
            initialized = options.nativeLibraryLoader?.load("jingle_peerconnection_so") ?: true
        }

        fun builder() = Builder()
    }
}
