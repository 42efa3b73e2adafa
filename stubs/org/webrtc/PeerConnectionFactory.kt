// Stand-in for WebRTC's peer connection factory (media engine, not available here): it must be
// initialised once, is built from its parts, and creates the stand-in PeerConnection.
package org.webrtc

import am.j_2
import android.content.Context
import bm.a_2

class PeerConnectionFactory private constructor(
    private val options: Options?,
    private val audioDeviceModule: a_2?,
    private val encoderFactory: VideoEncoderFactory?,
    private val decoderFactory: VideoDecoderFactory?,
) {
    class Options

    class InitializationOptions internal constructor(
        internal val nativeLibraryLoader: j_2?,
        internal val fieldTrials: String?,
        internal val enableInternalTracer: Boolean,
    )

    /** Builder of InitializationOptions. */
    class c_2 private constructor(private val context: Context) {
        private var nativeLibraryLoader: j_2? = null
        private var fieldTrials: String? = null
        private var enableInternalTracer = false

        fun d(loader: j_2) = apply { nativeLibraryLoader = loader }
        fun c(fieldTrials: String) = apply { this.fieldTrials = fieldTrials }
        fun b(enable: Boolean) = apply { enableInternalTracer = enable }
        fun a() = InitializationOptions(nativeLibraryLoader, fieldTrials, enableInternalTracer)

        companion object {
            fun a(context: Context) = c_2(context)
        }
    }

    class Builder internal constructor() {
        private var options: Options? = null
        private var audioDeviceModule: a_2? = null
        private var encoderFactory: VideoEncoderFactory? = null
        private var decoderFactory: VideoDecoderFactory? = null

        fun c(options: Options) = apply { this.options = options }
        fun b(audioDeviceModule: a_2) = apply { this.audioDeviceModule = audioDeviceModule }
        fun e(encoderFactory: VideoEncoderFactory) = apply { this.encoderFactory = encoderFactory }
        fun d(decoderFactory: VideoDecoderFactory) = apply { this.decoderFactory = decoderFactory }
        fun a(): PeerConnectionFactory {
            check(initialized) { "PeerConnectionFactory.initialize was not called before creating a PeerConnectionFactory." }
            return PeerConnectionFactory(options, audioDeviceModule, encoderFactory, decoderFactory)
        }
    }

    fun createPeerConnection(config: PeerConnection.RTCConfiguration, observer: PeerConnection.Observer) =
        PeerConnection(config, observer)

    companion object {
        @Volatile
        private var initialized = false

        /** initialize: loads the engine's library through the given loader. */
        fun e(options: InitializationOptions) {
            initialized = options.nativeLibraryLoader?.a("jingle_peerconnection_so") ?: true
        }

        fun c() = Builder()
    }
}
