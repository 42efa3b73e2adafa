/*
 * Collects quality data for one or more call segments: audio and video stats, audio MOS samples,
 * post-dial delay, setup time and reconnection count. merge folds another summary into this one,
 * so a fresh summary that merges several in order ends up with their combined stats and the last
 * non-null details. toStatsMap then flattens the result into a StatsMap under fixed snake_case
 * keys, reading codec, MOS, loss, RTT, frame and freeze figures from the audio and video stats
 * objects.
 */
package app.calls

import app.json.StatsMap
import app.stats.video.AudioStats
import app.stats.video.VideoStats
import app.util.LogUtils
import call.sdk.CallRole

class CallSummary {
    /**
     * Starts empty, and every merge adds another summary's stats into it through its own merge.
     */
    private val audioStats = AudioStats(emptyList(), null)
    private val videoStats = VideoStats(emptyMap(), null)
    /**
     * MOS samples are appended in merge order and are never averaged here.
     */
    private val audioMosList = mutableListOf<Double>()
    var callId: String? = null
    var role: CallRole? = null
    var pdd: Long? = null // Post-Dial Delay (in milliseconds)
    private var setupTime: Long? = null
    private var reconnectionCount: Int = 0
    /**
     * Not changed by merge, so the merged result keeps whatever interval was set on this instance.
     */
    var statsInterval: Int = 0

    /**
     * Merges the current call summary with another summary.
     * Aggregates and adjusts audio and video statistics, as well as other relevant metrics.
     *
     * @param callSummary The [CallSummary] instance to merge with the current one.
     */
    fun merge(callSummary: CallSummary) {
        audioStats.merge(callSummary.audioStats)

        videoStats.merge(callSummary.videoStats)

        audioMosList.addAll(callSummary.audioMosList)

        // Update call details: use the most recent values from the provided summary
        callId = callSummary.callId ?: callId
        // With the Elvis operator, a non-null value from the argument wins and a null keeps the
        // current one. Example: if pdd is 120 and the other summary's pdd is null, it stays 120;
        // if the other's is 90, it becomes 90.
        role = callSummary.role ?: role
        pdd = callSummary.pdd ?: pdd
        setupTime = callSummary.setupTime ?: setupTime
        // Counts add up rather than being replaced.
        reconnectionCount += callSummary.reconnectionCount
    }

    fun toStatsMap(): StatsMap {
        val statsMap = StatsMap()
        LogUtils.put(statsMap, "pdd", pdd)
        LogUtils.put(statsMap, "setup_time", setupTime)
        LogUtils.put(statsMap, "reconnection_count", reconnectionCount)
        // These two keys are always written with null.
        LogUtils.put(statsMap, "transport_info_candidate_type", null)
        LogUtils.put(statsMap, "network_type", null)
        LogUtils.put(statsMap, "audio_codec", audioStats.codec)
        LogUtils.put(statsMap, "audio_mos", audioStats.mos)
        LogUtils.put(statsMap, "audio_packets_lost_rate", audioStats.packetsLostRate)
        LogUtils.put(statsMap, "audio_rtt", audioStats.rtt)
        // The whole list of samples is written under one key.
        LogUtils.put(statsMap, "audio_mos_list", audioMosList)
        LogUtils.put(statsMap, "stats_interval", statsInterval)
        LogUtils.put(statsMap, "video_codec", videoStats.codec)
        LogUtils.put(statsMap, "video_freeze_count", videoStats.freezeCount)
        LogUtils.put(statsMap, "video_jitter_buffer_delay", videoStats.jitterBufferDelay)
        LogUtils.put(statsMap, "video_jitter_buffer_emitted_count", videoStats.jitterBufferEmittedCount)
        LogUtils.put(statsMap, "video_packets_lost_rate", videoStats.packetLossPercent)
        LogUtils.put(statsMap, "video_received_frame_height", videoStats.frameHeightReceived)
        LogUtils.put(statsMap, "video_received_frame_width", videoStats.frameWidthReceived)
        LogUtils.put(statsMap, "video_rtt", videoStats.roundTripTimeMs)
        LogUtils.put(statsMap, "video_sent_frame_height", videoStats.frameHeightSent)
        LogUtils.put(statsMap, "video_sent_frame_width", videoStats.frameWidthSent)
        LogUtils.put(statsMap, "video_total_decode_time", videoStats.totalDecodeTime)
        LogUtils.put(statsMap, "video_total_frames_duration", videoStats.totalFramesDuration)
        LogUtils.put(statsMap, "video_total_freezes_duration", videoStats.totalFreezesDuration)
        LogUtils.put(statsMap, "video_total_inter_frame_delay", videoStats.totalInterFrameDelay)
        LogUtils.put(statsMap, "video_source_frames_per_second", videoStats.sourceFramesPerSecond)
        LogUtils.put(statsMap, "video_source_height", videoStats.sourceHeight)
        LogUtils.put(statsMap, "video_source_width", videoStats.sourceWidth)
        return statsMap
    }
}
