package stats

/**
 * One entry of a stats report: its type (e.g. "RTCInboundRTPVideoStream") and its named members.
 */
data class StatsValue(val type: String, val members: Map<String, Any?>)
