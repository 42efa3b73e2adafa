// Stand-in for WebRTC's ICE candidate (media engine, not available here).
package org.webrtc

class IceCandidate(@JvmField val sdpMid: String?, @JvmField val sdpMLineIndex: Int, @JvmField val sdp: String?) {
    override fun toString() = "$sdpMid:$sdpMLineIndex:$sdp"
}
