// Stand-in for WebRTC's peer connection factory (media engine, not available here): it must be
// initialised once (its library loaded through the given loader), takes but does not use its parts,
// and creates the stand-in PeerConnection.
package org.webrtc

import android.content.Context
import bm.a_2

class PeerConnectionFactory private constructor() {
    class Options

    class InitializationOptions internal constructor(internal val nativeLibraryLoader: NativeLibraryLoader?)

    /** Builder of InitializationOptions: field trials (c) and the internal tracer (b) are not used here. */
    class c_2 private constructor() {
        private var nativeLibraryLoader: NativeLibraryLoader? = null

        fun d(loader: NativeLibraryLoader) = apply { nativeLibraryLoader = loader }
        fun c(fieldTrials: String) = this
        fun b(enable: Boolean) = this
        fun a() = InitializationOptions(nativeLibraryLoader)

        companion object {
            fun a(context: Context) = c_2()
        }
    }

    class Builder internal constructor() {
        fun c(options: Options) = this
        fun b(audioDeviceModule: a_2) = this
        fun e(encoderFactory: VideoEncoderFactory) = this
        fun d(decoderFactory: VideoDecoderFactory) = this
        fun a(): PeerConnectionFactory {
            check(initialized) { "PeerConnectionFactory.initialize was not called before creating a PeerConnectionFactory." }
            return PeerConnectionFactory()
        }
    }

    fun createPeerConnection(config: PeerConnection.RTCConfiguration, observer: PeerConnection.Observer) =
        PeerConnection(config, observer)

    companion object {
        @Volatile
        private var initialized = false

        /** initialize: loads the engine's library through the given loader. */
        fun e(options: InitializationOptions) {
            initialized = options.nativeLibraryLoader?.load("jingle_peerconnection_so") ?: true
        }

        fun c() = Builder()
    }
}
