// Stand-in for WebRTC's RTP transceiver (media engine, not available here).
package org.webrtc

class RtpTransceiver internal constructor() {
    private var senderAttached = false

    fun isSenderAttached(): Boolean = senderAttached

    fun attachSender() {
        senderAttached = true
    }
}
