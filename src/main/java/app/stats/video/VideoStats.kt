/*
 * Reads one snapshot of video statistics from a stats map: inbound and outbound RTP counters,
 * receiver and sender track readings, camera source readings and remote round-trip time. The
 * constructor also keeps the previous snapshot, which is used for the per-interval packet deltas
 * and for packetLossPercent. merge and subtract both run combine, which changes this instance's
 * fields in place from another snapshot. In combine, counters and sums are added or subtracted,
 * text labels take the other snapshot's non-null value, and resolution, frame rate and round-trip
 * time become count-weighted means. packetLossPercent always compares the current fields with the
 * previous snapshot passed to the constructor, so after merges it compares the combined totals
 * with that one earlier snapshot.
 */
package app.stats.video

import arithmetic.add
import arithmetic.deltaInt
import arithmetic.deltaLong
import arithmetic.div
import arithmetic.minus
import arithmetic.times
import stats.StatsValue
import java.math.BigInteger

/**
 * Each instance holds one reading of the stats map. previousVideoStat is the snapshot taken before
 * it, or null for the first one, and it is read only while building the two delta fields and in
 * packetLossPercent.
 */
class VideoStats(stats: Map<String, StatsValue>, previousVideoStat: VideoStats?) {
    /**
     * Each snapshot keeps a reference to its own previous snapshot, so holding the latest one
     * keeps the whole chain of earlier snapshots reachable.
     */
    private val previous = previousVideoStat

    /**
     * Callers can read this but not set it; only combine changes it, and only when the other
     * snapshot has a non-null id.
     */
    var trackId = trackId(stats, true)
        private set
    var codec = stats.getStatValue<String>("RTCCodec", "mimeType", "video")
        private set

    private var firCount = stats.getStatValue<Long>("RTCInboundRTPVideoStream", "firCount")      //Count number of Full Intra Request (FIR) packets sent by this receiver
    private var pliCount = stats.getStatValue<Long>("RTCInboundRTPVideoStream", "pliCount")      //Count number of Picture Loss Indication (PLI) packets sent by this receiver
    private var nackCount = stats.getStatValue<Long>("RTCInboundRTPVideoStream", "nackCount")    //Count number of Negative ACKnowledgement (NACK) packets sent by this receiver
    private var qpSum = stats.getStatValue<BigInteger>("RTCInboundRTPVideoStream", "qpSum")       //Sum of frame qpSums. QP, quantizer parameter, is a number between 0 and 51 that indicates the amount of compression that is applied to a macroblock (16x16 pixels). A qp < 20 is generally perceived as good quality whilst a qp > 35 is generally perceived as bad quality.
    private var bytesReceived = stats.getStatValue<BigInteger>("RTCInboundRTPVideoStream", "bytesReceived")
    private var packetsReceived = stats.getStatValue<Long>("RTCInboundRTPVideoStream", "packetsReceived")
    /**
     * This is the change in packetsReceived since the previous snapshot, as computed by deltaLong.
     * It is set once at construction, and after that only combine changes it, by adding or
     * subtracting the other snapshot's delta.
     */
    private var packetsReceivedDelta = packetsReceived ?.deltaLong(previous ?.packetsReceived)
    private var headerBytesReceived = stats.getStatValue<BigInteger>("RTCInboundRTPVideoStream", "headerBytesReceived")
    private var packetsLost = stats.getStatValue<Int>("RTCInboundRTPVideoStream", "packetsLost")
    /**
     * Int counterpart of packetsReceivedDelta, computed with deltaInt against the previous
     * snapshot's packetsLost.
     */
    private var packetsLostDelta = packetsLost ?.deltaInt(previous ?.packetsLost)
    private var framesDecoded = stats.getStatValue<Long>("RTCInboundRTPVideoStream", "framesDecoded")
    private var keyFramesDecoded = stats.getStatValue<Long>("RTCInboundRTPVideoStream", "keyFramesDecoded")
    var totalInterFrameDelay = stats.getStatValue<Double>("RTCInboundRTPVideoStream", "totalInterFrameDelay")
        private set
    private var totalSquaredInterFrameDelay = stats.getStatValue<Double>("RTCInboundRTPVideoStream", "totalSquaredInterFrameDelay")    //ToDo stdDev: sqrt((Σx² - (Σx)²/n)/(n-1)) // Σx² = totalSquaredInterFrameDelay, Σx = totalInterFrameDelay, n = framesDecoded
    var totalDecodeTime = stats.getStatValue<Double>("RTCInboundRTPVideoStream", "totalDecodeTime")
        private set

    //video track
    var frameWidthReceived = stats.getStatValue<Long>("DEPRECATED_RTCMediaStreamTrack_receiver", "frameWidth", "video")
        private set
    /**
     * Weight of frameWidthReceived in the running mean kept by combine. It is 1 when this snapshot
     * had a reading and 0 when it did not, so a missing width adds no weight and cannot pull the
     * average towards zero.
     */
    private var frameWidthReceivedCount = if (frameWidthReceived == null) 0 else 1
    var frameHeightReceived = stats.getStatValue<Long>("DEPRECATED_RTCMediaStreamTrack_receiver", "frameHeight", "video")
        private set
    /**
     * Same 0-or-1 weight scheme as frameWidthReceivedCount, here for the received height.
     */
    private var frameHeightReceivedCount = if (frameHeightReceived == null) 0 else 1
    private var framesReceived = stats.getStatValue<Long>("DEPRECATED_RTCMediaStreamTrack_receiver", "framesReceived", "video")
    private var framesDropped = stats.getStatValue<Long>("DEPRECATED_RTCMediaStreamTrack_receiver", "framesDropped", "video")
    var freezeCount = stats.getStatValue<Long>("DEPRECATED_RTCMediaStreamTrack_receiver", "freezeCount", "video")
        private set
    private var pauseCount = stats.getStatValue<Long>("DEPRECATED_RTCMediaStreamTrack_receiver", "pauseCount", "video")
    var jitterBufferDelay = stats.getStatValue<Double>("DEPRECATED_RTCMediaStreamTrack_receiver", "jitterBufferDelay", "video")
        private set
    var jitterBufferEmittedCount = stats.getStatValue<BigInteger>("DEPRECATED_RTCMediaStreamTrack_receiver", "jitterBufferEmittedCount", "video")
        private set
    var totalFreezesDuration = stats.getStatValue<Double>("DEPRECATED_RTCMediaStreamTrack_receiver", "totalFreezesDuration", "video")
        private set
    private var totalPausesDuration = stats.getStatValue<Double>("DEPRECATED_RTCMediaStreamTrack_receiver", "totalPausesDuration", "video")
    var totalFramesDuration = stats.getStatValue<Double>("DEPRECATED_RTCMediaStreamTrack_receiver", "totalFramesDuration", "video")
        private set
    private var sumOfSquaredFramesDuration = stats.getStatValue<Double>("DEPRECATED_RTCMediaStreamTrack_receiver", "sumOfSquaredFramesDuration", "video")

    //sender video
    var frameWidthSent = stats.getStatValue<Long>("DEPRECATED_RTCMediaStreamTrack_sender", "frameWidth", "video")
        private set
    /**
     * Weight for the sent width, following the same scheme; combine increases it by the other
     * snapshot's weight after each averaging step.
     */
    private var frameWidthSentCount = if (frameWidthSent == null) 0 else 1
    var frameHeightSent = stats.getStatValue<Long>("DEPRECATED_RTCMediaStreamTrack_sender", "frameHeight", "video")
        private set
    private var frameHeightSentCount = if (frameHeightSent == null) 0 else 1

    //video camera
    var sourceWidth = stats.getStatValue<Long>("RTCVideoSource", "width")
        private set
    /**
     * Weights for the camera source fields start the same way, so a snapshot without an
     * RTCVideoSource entry adds nothing to the source means.
     */
    private var sourceWidthCount = if (sourceWidth == null) 0 else 1
    var sourceHeight = stats.getStatValue<Long>("RTCVideoSource", "height")
        private set
    private var sourceHeightCount = if (sourceHeight == null) 0 else 1
    var sourceFramesPerSecond = stats.getStatValue<Double>("RTCVideoSource", "framesPerSecond")
        private set
    private var sourceFramesPerSecondCount = if (sourceFramesPerSecond == null) 0 else 1

    private var packetsSent = stats.getStatValue<Long>("RTCOutboundRTPVideoStream", "packetsSent")
    private var retransmittedPacketsSent = stats.getStatValue<BigInteger>("RTCOutboundRTPVideoStream", "retransmittedPacketsSent")   //Count number of packets re-sent for by this sender as a result of a NACK packet received from remote receiver
    private var qualityLimitationReason = stats.getStatValue<String>("RTCOutboundRTPVideoStream", "qualityLimitationReason")   //bandwidth, cpu, none, other
    private var qualityLimitationResolutionChanges = stats.getStatValue<Long>("RTCOutboundRTPVideoStream", "qualityLimitationResolutionChanges")     //Incremented each time the resolution changes because of a quality limitation
    /**
     * The reported value is in seconds and is converted to whole milliseconds. For example, 0.0425
     * s becomes 42.5 and then 42, because toInt truncates the fraction.
     */
    var roundTripTimeMs = stats.getStatValue<Double>("RTCRemoteInboundRtpVideoStream", "roundTripTime") ?.times(1000) ?.toInt()      //Millisecond
        private set
    /**
     * Weight for the round-trip mean, set the same way as the resolution weights.
     */
    private var roundTripTimeCount = if(roundTripTimeMs == null) 0 else 1

    /**
     * Works field by field through infix helpers that accept nullable operands. Counters and sums
     * are added or subtracted according to add. trackId, codec and qualityLimitationReason are not
     * numeric, so they take the other snapshot's value when it has one and otherwise keep their
     * own. The resolution, frame rate and round-trip fields are weighted by their sample counts.
     */
    private fun combine(add: Boolean, other: VideoStats) {
        // The Elvis operator keeps this snapshot's value when the other has none, so combining
        // with a sparse snapshot does not blank the label. The same rule applies to codec and
        // qualityLimitationReason.
        trackId = other.trackId ?: trackId
        codec = other.codec ?: codec
        // Each counter picks the add or minus helper from the same add flag, so every counter and
        // sum in this block moves in the same direction for a given call.
        firCount = if(add) firCount add other.firCount else firCount minus other.firCount
        pliCount = if(add) pliCount add other.pliCount else pliCount minus other.pliCount
        nackCount = if(add) nackCount add other.nackCount else nackCount minus other.nackCount
        qpSum = if(add) qpSum add other.qpSum else qpSum minus other.qpSum
        bytesReceived = if(add) bytesReceived add other.bytesReceived else bytesReceived minus other.bytesReceived
        packetsReceived = if(add) packetsReceived add other.packetsReceived else packetsReceived minus other.packetsReceived
        headerBytesReceived = if(add) headerBytesReceived add other.headerBytesReceived else headerBytesReceived minus other.headerBytesReceived
        packetsLost = if(add) packetsLost add other.packetsLost else packetsLost minus other.packetsLost
        framesDecoded = if(add) framesDecoded add other.framesDecoded else framesDecoded minus other.framesDecoded
        keyFramesDecoded = if(add) keyFramesDecoded add other.keyFramesDecoded else keyFramesDecoded minus other.keyFramesDecoded
        totalInterFrameDelay = if(add) totalInterFrameDelay add other.totalInterFrameDelay else totalInterFrameDelay minus other.totalInterFrameDelay
        totalSquaredInterFrameDelay = if(add) totalSquaredInterFrameDelay add other.totalSquaredInterFrameDelay else totalSquaredInterFrameDelay minus other.totalSquaredInterFrameDelay
        totalDecodeTime = if(add) totalDecodeTime add other.totalDecodeTime else totalDecodeTime minus other.totalDecodeTime
        framesReceived = if(add) framesReceived add other.framesReceived else framesReceived minus other.framesReceived
        framesDropped = if(add) framesDropped add other.framesDropped else framesDropped minus other.framesDropped
        freezeCount = if(add) freezeCount add other.freezeCount else freezeCount minus other.freezeCount
        pauseCount = if(add) pauseCount add other.pauseCount else pauseCount minus other.pauseCount
        jitterBufferDelay = if(add) jitterBufferDelay add other.jitterBufferDelay else jitterBufferDelay minus other.jitterBufferDelay
        jitterBufferEmittedCount = if(add) jitterBufferEmittedCount add other.jitterBufferEmittedCount else jitterBufferEmittedCount minus other.jitterBufferEmittedCount
        totalFreezesDuration = if(add) totalFreezesDuration add other.totalFreezesDuration else totalFreezesDuration minus other.totalFreezesDuration
        totalPausesDuration = if(add) totalPausesDuration add other.totalPausesDuration else totalPausesDuration minus other.totalPausesDuration
        totalFramesDuration = if(add) totalFramesDuration add other.totalFramesDuration else totalFramesDuration minus other.totalFramesDuration
        sumOfSquaredFramesDuration = if(add) sumOfSquaredFramesDuration add other.sumOfSquaredFramesDuration else sumOfSquaredFramesDuration minus other.sumOfSquaredFramesDuration
        packetsSent = if(add) packetsSent add other.packetsSent else packetsSent minus other.packetsSent
        retransmittedPacketsSent = if(add) retransmittedPacketsSent add other.retransmittedPacketsSent else retransmittedPacketsSent minus other.retransmittedPacketsSent
        qualityLimitationReason = other.qualityLimitationReason ?: qualityLimitationReason
        qualityLimitationResolutionChanges = if(add) qualityLimitationResolutionChanges add other.qualityLimitationResolutionChanges else qualityLimitationResolutionChanges minus other.qualityLimitationResolutionChanges
        // The per-interval deltas are combined like the other counters, so after several merges
        // they hold the summed change across all merged snapshots.
        packetsLostDelta = if(add) packetsLostDelta add other.packetsLostDelta else packetsLostDelta minus other.packetsLostDelta
        packetsReceivedDelta = if(add) packetsReceivedDelta add other.packetsReceivedDelta else packetsReceivedDelta minus other.packetsReceivedDelta
        //noinspection ConstantConditions
        frameWidthReceived = ((frameWidthReceived times frameWidthReceivedCount) add (other.frameWidthReceived times other.frameWidthReceivedCount)) div (frameWidthReceivedCount + other.frameWidthReceivedCount)
        // The weight must grow only after the mean is computed, because the line above uses the
        // old weight for the current mean. Swapping these two lines would double-count this side.
        frameWidthReceivedCount += other.frameWidthReceivedCount
        //noinspection ConstantConditions
        frameHeightReceived = ((frameHeightReceived times frameHeightReceivedCount) add (other.frameHeightReceived times other.frameHeightReceivedCount)) div (frameHeightReceivedCount + other.frameHeightReceivedCount )
        frameHeightReceivedCount += other.frameHeightReceivedCount
        //noinspection ConstantConditions
        frameWidthSent = ((frameWidthSent times frameWidthSentCount) add (other.frameWidthSent times other.frameWidthSentCount)) div (frameWidthSentCount + other.frameWidthSentCount)
        frameWidthSentCount += other.frameWidthSentCount
        //noinspection ConstantConditions
        frameHeightSent = ((frameHeightSent times frameHeightSentCount) add (other.frameHeightSent times other.frameHeightSentCount)) div (frameHeightSentCount + other.frameHeightSentCount)
        frameHeightSentCount += other.frameHeightSentCount
        //noinspection ConstantConditions
        sourceWidth = ((sourceWidth times sourceWidthCount) add (other.sourceWidth times other.sourceWidthCount)) div (sourceWidthCount + other.sourceWidthCount)
        sourceWidthCount += other.sourceWidthCount
        //noinspection ConstantConditions
        sourceHeight = ((sourceHeight times sourceHeightCount) add (other.sourceHeight times other.sourceHeightCount)) div (sourceHeightCount + other.sourceHeightCount)
        sourceHeightCount += other.sourceHeightCount
        //noinspection ConstantConditions
        sourceFramesPerSecond = ((sourceFramesPerSecond times sourceFramesPerSecondCount) add (other.sourceFramesPerSecond times other.sourceFramesPerSecondCount)) div (sourceFramesPerSecondCount + other.sourceFramesPerSecondCount)
        sourceFramesPerSecondCount += other.sourceFramesPerSecondCount
        //noinspection ConstantConditions
        roundTripTimeMs = ((roundTripTimeMs times roundTripTimeCount) add (other.roundTripTimeMs times other.roundTripTimeCount)) div (roundTripTimeCount + other.roundTripTimeCount)
        roundTripTimeCount += other.roundTripTimeCount
    }
    /**
     * Runs combine with add set to false. Counters and sums become this snapshot's values minus
     * other's, and the labels and weighted fields are handled exactly as in merge.
     */
    fun subtract(other: VideoStats) = combine(false, other)

    /**
     * Adds other's counters and sums to this instance and weights the means by both counts.
     */
    fun merge(other: VideoStats) = combine(true, other)

    /**
     * Percentage of packets lost since the previous snapshot. It returns null when this snapshot
     * lacks either counter.
     */
    val packetLossPercent: Double? get() {
        // When there is no previous snapshot, or it has no packetsLost, the earlier value counts
        // as 0, so the whole running total is treated as this interval's loss.
        val lostDelta = (packetsLost ?: return null) - (previous ?.packetsLost ?: 0)
        // When there is no previous snapshot, or it has no packetsReceived, the earlier value
        // counts as 0L, so the whole running total is treated as this interval's received packets.
        val receivedDelta = (packetsReceived ?: return null) - (previous ?.packetsReceived ?: 0L)
        // A negative delta means a counter went backwards between snapshots, and this returns null
        // instead of a negative percentage. For example, 5 lost and 995 received gives 5 / 1000 ·
        // 100 = 0.5. When both deltas are 0, the division yields NaN, which is reported as 0.0.
        return if (lostDelta < 0 || receivedDelta < 0) null else
            (lostDelta.toDouble() / (lostDelta + receivedDelta) * 100).let { if (it.isNaN()) 0.0 else it }
    }
}
