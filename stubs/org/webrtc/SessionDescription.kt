// Stand-in for WebRTC's session description (media engine, not available here): a = type, b = SDP text.
package org.webrtc

class SessionDescription(@JvmField val a: Type, @JvmField val b: String) {
    enum class Type { OFFER, ANSWER }
}
