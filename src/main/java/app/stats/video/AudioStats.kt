package app.stats.video

import arithmetic.add
import arithmetic.deltaInt
import arithmetic.deltaLong
import stats.StatsValue

/**
 * One snapshot of audio statistics from a stats report; the optional earlier snapshot is the
 * baseline of the packet counts. merge folds a later snapshot into this one.
 */
class AudioStats(stats: List<StatsValue>, previousAudioStat: AudioStats?) {
    private val report = stats.withIndex().associate { (index, value) -> index.toString() to value }

    var codec = report.getStatValue<String>("RTCCodec", "mimeType", "audio")
        private set
    var rtt = report.getStatValue<Double>("RTCRemoteInboundRtpAudioStream", "roundTripTime")
        private set
    private var jitter = report.getStatValue<Double>("RTCInboundRTPAudioStream", "jitter")
    private var packetsLost = report.getStatValue<Int>("RTCInboundRTPAudioStream", "packetsLost")
        ?.deltaInt(previousAudioStat?.packetsLostTotal)
    private var packetsReceived = report.getStatValue<Long>("RTCInboundRTPAudioStream", "packetsReceived")
        ?.deltaLong(previousAudioStat?.packetsReceivedTotal)
    private val packetsLostTotal = report.getStatValue<Int>("RTCInboundRTPAudioStream", "packetsLost")
    private val packetsReceivedTotal = report.getStatValue<Long>("RTCInboundRTPAudioStream", "packetsReceived")

    /** Lost packets in percent of those expected. */
    val packetsLostRate: Double?
        get() {
            val lost = packetsLost ?: return null
            val expected = lost + (packetsReceived ?: return null)
            return if (expected <= 0) 0.0 else lost * 100.0 / expected
        }

    /** Mean opinion score (1 to 4.5) estimated from delay, jitter and loss by the E-model. */
    val mos: Double?
        get() {
            val delayMs = (rtt ?: return null) * 1000 / 2 + (jitter ?: 0.0) * 1000 * 2 + 10
            var r = if (delayMs < 160) 93.2 - delayMs / 40 else 93.2 - (delayMs - 120) / 10
            r -= (packetsLostRate ?: 0.0) * 2.5
            return (1 + 0.035 * r + 0.000007 * r * (r - 60) * (100 - r)).coerceIn(1.0, 4.5)
        }

    fun merge(other: AudioStats) {
        codec = other.codec ?: codec
        rtt = other.rtt ?: rtt
        jitter = other.jitter ?: jitter
        packetsLost = packetsLost add other.packetsLost
        packetsReceived = packetsReceived add other.packetsReceived
    }
}
