/*
 * Stateless helpers for choosing codecs, field trials and the capture size, and for reordering
 * codecs in SDP text.
 */
package app.call2

import org.webrtc.SessionDescription

object PeerConnectionUtils {
    /**
     * 1280 by 720 pixels.
     */
    fun getDefaultCaptureFormat() = CaptureFormat(1280, 720)

    /**
     * The Intel VP8 trial is always on; "H264 High" adds the H264 high-profile trial after it.
     */
    fun fieldTrials(parameters: PeerConnectionParameters): String =
        "WebRTC-IntelVP8/Enabled/" + if (parameters.videoCodec == "H264 High") "WebRTC-H264HighProfile/Enabled/" else ""

    /** The SDP codec name of the chosen video codec; VP8 by default. */
    fun preferredVideoCodec(parameters: PeerConnectionParameters): String = when (parameters.videoCodec) {
        "VP9" -> "VP9"
        "AV1" -> "AV1"
        "H264 Baseline", "H264 High" -> "H264"
        else -> "VP8"
    }

    /** Moves the payload types of codec to the front of the audio or video m-line. */
    fun preferCodec(sdp: String, codec: String, isAudio: Boolean): String {
        val lines = sdp.split("\r\n").toMutableList()
        val mLineIndex = lines.indexOfFirst { it.startsWith(if (isAudio) "m=audio " else "m=video ") }
        // Matches rtpmap lines for the codec with its clock rate and optional channels, e.g.
        // "a=rtpmap:96 VP8/90000" yields 96.
        val codecRegex = Regex("^a=rtpmap:(\\d+) ${Regex.escape(codec)}(/\\d+)+$")
        val payloadTypes = lines.mapNotNull { codecRegex.find(it)?.groupValues?.get(1) }
        // The SDP is returned unchanged when the m-line is missing or the codec has no rtpmap
        // line.
        if (mLineIndex == -1 || payloadTypes.isEmpty()) return sdp
        val parts = lines[mLineIndex].split(" ")
        if (parts.size <= 3) return sdp
        // Example: "m=video 9 UDP/TLS/RTP/SAVPF 96 97 98" with the codec at 98 becomes "... SAVPF
        // 98 96 97"; payload types are collected from the whole SDP.
        lines[mLineIndex] = (parts.take(3) + payloadTypes + parts.drop(3).filter { it !in payloadTypes }).joinToString(" ")
        return lines.joinToString("\r\n")
    }

    fun applyRemoteSdp(type: SessionDescription.Type, sdp: String) = SessionDescription(type, sdp)
}
