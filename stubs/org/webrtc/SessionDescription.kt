// Stand-in for WebRTC's session description (media engine, not available here): description is the SDP text.
package org.webrtc

class SessionDescription(@JvmField val type: Type, @JvmField val description: String) {
    enum class Type { OFFER, ANSWER }
}
