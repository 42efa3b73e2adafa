package util

object Utils {
    /**
     * Hands on the SDP with its lines ended by CRLF as SDP requires; a blank one is handed on as
     * null.
     */
    fun processSdp(sdp: String?, block: (String?) -> Unit) {
        block(sdp?.takeIf { it.isNotBlank() }?.lines()?.filter { it.isNotBlank() }?.joinToString("\r\n", postfix = "\r\n"))
    }
}
