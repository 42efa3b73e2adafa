package app.stats.video

import arithmetic.add
import arithmetic.div
import arithmetic.times
import stats.StatsValue

/**
 * One snapshot of audio statistics read from the entries of a stats report; values a report lacks
 * stay null. The optional earlier snapshot is the baseline of the loss rate. merge adds another
 * snapshot: counters add up, round-trip time and MOS are weighted by their sample counts.
 */
class AudioStats(stats: List<StatsValue>, previousAudioStat: AudioStats?) {
    private val report = stats.withIndex().associate { it.index.toString() to it.value }

    var codec = stats.firstOrNull { it.type == "RTCCodec" && (it.members["mimeType"] as? String)?.startsWith("audio/") == true }
        ?.members?.get("mimeType") as? String
        private set
    private var packetsLost: Int? = report.getStatValue<Int>("RTCInboundRTPAudioStream", "packetsLost")
        ?.minus(previousAudioStat?.packetsLost ?: 0)
    private var packetsReceived: Long? = report.getStatValue<Long>("RTCInboundRTPAudioStream", "packetsReceived")
        ?.minus(previousAudioStat?.packetsReceived ?: 0L)
    private var jitterMs = report.getStatValue<Double>("RTCInboundRTPAudioStream", "jitter")?.times(1000)
    /** roundTripTime arrives in seconds and is kept in whole milliseconds. */
    var rtt = report.getStatValue<Double>("RTCRemoteInboundRtpAudioStream", "roundTripTime")?.times(1000)?.toInt()
        private set
    private var rttCount = if (rtt == null) 0 else 1

    /** Lost packets in percent of the packets expected. */
    val packetsLostRate: Double? get() {
        val lost = packetsLost ?: return null
        val received = packetsReceived ?: return null
        return if (lost + received <= 0) 0.0 else lost.toDouble() / (lost + received) * 100
    }

    /** Mean opinion score (1 to 4.5) from latency, jitter and loss by the simplified E-model. */
    var mos: Double? = rtt?.let { rtt ->
        val latency = rtt + 2 * (jitterMs ?: 0.0) + 10
        val r = (if (latency < 160) 93.2 - latency / 40 else 93.2 - (latency - 120) / 10) - 2.5 * (packetsLostRate ?: 0.0)
        if (r < 0) 1.0 else (1 + 0.035 * r + 0.000007 * r * (r - 60) * (100 - r)).coerceIn(1.0, 4.5)
    }
        private set

    fun merge(other: AudioStats) {
        codec = other.codec ?: codec
        packetsLost = packetsLost add other.packetsLost
        packetsReceived = packetsReceived add other.packetsReceived
        mos = ((mos times rttCount) add (other.mos times other.rttCount)) div (rttCount + other.rttCount)
        rtt = ((rtt times rttCount) add (other.rtt times other.rttCount)) div (rttCount + other.rttCount)
        rttCount += other.rttCount
    }
}
