// Stand-in for WebRTC's RTP transceiver (media engine, not available here).
package org.webrtc

class RtpTransceiver internal constructor() {
    private var senderAttached = false

    /** Whether its sender is attached. */
    fun a(): Boolean = senderAttached

    /** Attaches its sender. */
    fun b() {
        senderAttached = true
    }
}
