package media

/** The engine's video capturer, which PeerConnectionClient takes. */
typealias VideoCapturer = org.webrtc.VideoCapturer
