// Stand-in for WebRTC's peer connection (media engine, not available here): no media flows. It writes
// and reads SDP text, gathers one local candidate once its local description is set, and reports ICE
// CONNECTED once both descriptions are set; close() reports CLOSED. Observers are called on its own
// signaling thread.
package org.webrtc

import java.security.SecureRandom
import java.util.concurrent.Executors

class PeerConnection internal constructor(
    private val config: RTCConfiguration,
    private val observer: Observer,
) {
    class IceServer

    enum class TcpCandidatePolicy { DISABLED }
    enum class BundlePolicy { BALANCED }
    enum class RtcpMuxPolicy { REQUIRE }
    enum class ContinualGatheringPolicy { GATHER_CONTINUALLY }
    enum class KeyType { ECDSA }
    enum class SdpSemantics { UNIFIED_PLAN }
    enum class IceTransportsType { ALL, RELAY }

    class RTCConfiguration(@JvmField val iceServers: List<IceServer>) {
        @JvmField var tcpCandidatePolicy: TcpCandidatePolicy? = null
        @JvmField var bundlePolicy: BundlePolicy? = null
        @JvmField var rtcpMuxPolicy: RtcpMuxPolicy? = null
        @JvmField var continualGatheringPolicy: ContinualGatheringPolicy? = null
        @JvmField var keyType: KeyType? = null
        @JvmField var sdpSemantics: SdpSemantics? = null
        @JvmField var iceTransportsType: IceTransportsType = IceTransportsType.ALL
    }

    enum class IceConnectionState { NEW, CHECKING, CONNECTED, CLOSED }

    interface Observer {
        fun onIceCandidate(candidate: IceCandidate)
        fun onIceConnectionChange(newState: IceConnectionState)
    }

    private val signaling = Executors.newSingleThreadExecutor { Thread(it, "signaling").apply { isDaemon = true } }
    private val random = SecureRandom()
    private val sessionId = random.nextLong() and Long.MAX_VALUE
    private var sessionVersion = 1
    private var localDescription: SessionDescription? = null
    private var remoteDescription: SessionDescription? = null
    private var state = IceConnectionState.NEW

    fun createOffer(sdpObserver: SdpObserver) = post {
        // The offer always holds one fixed audio section, whatever tracks exist, while a real
        // offer has a section for each transceiver.
        if (state == IceConnectionState.CLOSED) sdpObserver.onCreateFailure("PeerConnection is closed.")
        else sdpObserver.onCreateSuccess(SessionDescription(SessionDescription.Type.OFFER, write("actpass", listOf(AUDIO))))
    }

    /** The answer takes the media sections, with their codecs, of the remote offer. */
    fun createAnswer(sdpObserver: SdpObserver) = post {
        val offer = remoteDescription
        if (state == IceConnectionState.CLOSED || offer?.type != SessionDescription.Type.OFFER) {
            sdpObserver.onCreateFailure("CreateAnswer needs a remote offer.")
        } else {
            // The answer repeats every codec of the offer, where the real engine keeps only the
            // codecs it supports.
            sdpObserver.onCreateSuccess(SessionDescription(SessionDescription.Type.ANSWER, write("active", mediaSections(offer.description))))
        }
    }

    fun setLocalDescription(sdpObserver: SdpObserver, sdp: SessionDescription) = post {
        if (state == IceConnectionState.CLOSED) return@post sdpObserver.onSetFailure("PeerConnection is closed.")
        localDescription = sdp
        sdpObserver.onSetSuccess()
        val mid = mediaSections(sdp.description).first().first { it.startsWith("a=mid:") }.substringAfter(':')
        val port = 49152 + random.nextInt(16384)
        observer.onIceCandidate(
            if (config.iceTransportsType == IceTransportsType.RELAY) IceCandidate(mid, 0, "candidate:${random.nextInt(Int.MAX_VALUE)} 1 udp 41885439 127.0.0.1 $port typ relay raddr 0.0.0.0 rport 0 generation 0")
            else IceCandidate(mid, 0, "candidate:${random.nextInt(Int.MAX_VALUE)} 1 udp 2122260223 127.0.0.1 $port typ host generation 0")
        )
        connectIfReady()
    }

    fun setRemoteDescription(sdpObserver: SdpObserver, sdp: SessionDescription) = post {
        if (state == IceConnectionState.CLOSED) return@post sdpObserver.onSetFailure("PeerConnection is closed.")
        if (!sdp.description.startsWith("v=0") || mediaSections(sdp.description).isEmpty()) {
            return@post sdpObserver.onSetFailure("Failed to parse SessionDescription.")
        }
        remoteDescription = sdp
        sdpObserver.onSetSuccess()
        connectIfReady()
    }

    fun close() = post {
        if (state != IceConnectionState.CLOSED) {
            state = IceConnectionState.CLOSED
            observer.onIceConnectionChange(state)
        }
        signaling.shutdown()
    }

    private fun post(task: () -> Unit) {
        if (!signaling.isShutdown) signaling.execute(task)
    }

    private fun connectIfReady() {
        if (state != IceConnectionState.NEW || localDescription == null || remoteDescription == null) return
        // CHECKING and CONNECTED are reported back to back with no connectivity checks, unlike the
        // real engine, which connects only after a candidate pair succeeds.
        state = IceConnectionState.CHECKING
        observer.onIceConnectionChange(state)
        state = IceConnectionState.CONNECTED
        observer.onIceConnectionChange(state)
    }

    /** Each media section of an SDP as its m-line, its mid and its codec lines. */
    private fun mediaSections(sdp: String): List<List<String>> {
        val sections = mutableListOf<MutableList<String>>()
        for (line in sdp.lines().map { it.trim() }) {
            if (line.startsWith("m=")) sections.add(mutableListOf(line))
            else if (sections.isNotEmpty() && (line.startsWith("a=mid:") || line.startsWith("a=rtpmap:") || line.startsWith("a=fmtp:"))) sections.last().add(line)
        }
        return sections.filter { section -> section.any { it.startsWith("a=mid:") } }
    }

    private fun write(setup: String, sections: List<List<String>>): String {
        val ufrag = token(4)
        val pwd = token(24)
        // The fingerprint is made of random bytes, not the SHA-256 digest of a DTLS certificate as
        // in the real engine.
        val fingerprint = ByteArray(32).also(random::nextBytes).joinToString(":") { "%02X".format(it) }
        val mids = sections.map { section -> section.first { it.startsWith("a=mid:") }.substringAfter(':') }
        val sdp = mutableListOf("v=0", "o=- $sessionId ${sessionVersion++} IN IP4 127.0.0.1", "s=-", "t=0 0",
            "a=group:BUNDLE ${mids.joinToString(" ")}", "a=msid-semantic: WMS")
        for (section in sections) {
            sdp += section.first()
            sdp += listOf("c=IN IP4 0.0.0.0", "a=rtcp:9 IN IP4 0.0.0.0", "a=ice-ufrag:$ufrag", "a=ice-pwd:$pwd",
                "a=ice-options:trickle", "a=fingerprint:sha-256 $fingerprint", "a=setup:$setup")
            sdp += section.filter { it.startsWith("a=mid:") }
            sdp += listOf("a=sendrecv", "a=rtcp-mux")
            sdp += section.filter { it.startsWith("a=rtpmap:") || it.startsWith("a=fmtp:") }
        }
        return sdp.joinToString("\r\n", postfix = "\r\n")
    }

    private fun token(length: Int): String {
        val chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
        return String(CharArray(length) { chars[random.nextInt(chars.length)] })
    }

    private companion object {
        val AUDIO = listOf("m=audio 9 UDP/TLS/RTP/SAVPF 111 103 9 0 8", "a=mid:0",
            "a=rtpmap:111 opus/48000/2", "a=fmtp:111 minptime=10;useinbandfec=1", "a=rtpmap:103 ISAC/16000",
            "a=rtpmap:9 G722/8000", "a=rtpmap:0 PCMU/8000", "a=rtpmap:8 PCMA/8000")
    }
}
