package media

/** The engine's video capturer, which PeerConnectionClient takes. */
typealias VideoCapturer = am.z_2
