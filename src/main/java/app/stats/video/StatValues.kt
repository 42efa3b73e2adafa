package app.stats.video

import stats.StatsValue

/**
 * The member field of the first report entry of the given type (and, when given, media kind), or
 * null when there is none or it is not a T.
 */
inline fun <reified T> Map<String, StatsValue>.getStatValue(type: String, field: String, kind: String? = null): T? =
    values.firstOrNull { it.type == type && (kind == null || it.members["kind"] == kind) }?.members?.get(field) as? T

fun trackId(stats: Map<String, StatsValue>, isVideo: Boolean): String? =
    stats.getStatValue<String>(if (isVideo) "RTCInboundRTPVideoStream" else "RTCInboundRTPAudioStream", "trackId")
