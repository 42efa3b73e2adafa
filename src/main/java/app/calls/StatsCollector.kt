package app.calls

import android.content.Context
import api.client.CommandRouterApi
import app.call.CallSummaryRequest
import app.stats.video.AudioStats
import app.stats.video.VideoStats
import call.sdk.CallRole

/**
 * Collects one CallSummary per call between startNewCall and sendSummary, then merges them into a
 * single report.
 */
internal class StatsCollector(
    private val context: Context,
    private val commandSender: CommandRouterApi,
    private val statsMeasureInterval: Int,
    private val statsSendingInterval: Int,
) {
    private var lastCallId: String? = null
    private var incoming: Boolean? = null
    private var remoteUserId: String? = null
    private var localUserId: String? = null
    private var currentAudioStats: AudioStats? = null
    private var currentVideoStats: VideoStats? = null
    private val audioStatsList = arrayListOf<AudioStats>()
    private val videoStatsList = arrayListOf<VideoStats>()
    private val callSummaries = arrayListOf<CallSummary>()
    private var startTime: Long = 0L
    private var endTime: Long = 0L
    private val statsTimer = StatsTimer()

    @Synchronized
    fun startNewCall() {
        currentAudioStats = null
        currentVideoStats = null
        // The setters below write to the newest summary. Before the first startNewCall they do
        // nothing except keep lastCallId.
        callSummaries.add(CallSummary())
    }

    @Synchronized
    fun sendSummary(
        send: Boolean
    ) {
        // Summaries merge in the order they were added, so later non-null fields win and
        // reconnection counts add up.
        val callSummary = CallSummary()
        callSummary.statsInterval = statsSendingInterval
        callSummaries.forEach {
            callSummary.merge(it)
        }
        if (send) {
            val request = CallSummaryRequest(callSummary)
            commandSender.sendRequest(request, null)
        }
        // Cleared whether or not the summary was sent, so sendSummary(false) discards the
        // collected data.
        callSummaries.clear()
        statsTimer.stop()
    }

    /**
     * Sets the call ID for the current call summary.
     *
     * @param value The call ID to be set.
     */
    fun setCallId(value: String?) {
        callSummaries.lastOrNull()?.callId = value
        // lastCallId is kept even when there is no summary to receive the ID.
        lastCallId = value
    }

    /**
     * Marks the end time of the call.
     */
    @Synchronized
    fun markEndTime() {
        endTime = System.currentTimeMillis()
    }

    /**
     * Sets the local user ID.
     *
     * @param userId The local user ID.
     */
    fun setLocalUserId(userId: String?) {
        localUserId = userId
    }

    /**
     * Sets the remote user ID.
     *
     * @param userId The remote user ID.
     */
    fun setRemoteUserId(userId: String?) {
        remoteUserId = userId
    }

    /**
     * Marks the start time of the call.
     */
    @Synchronized
    fun markStartTime() {
        startTime = System.currentTimeMillis()
    }

    /**
     * Records the time elapsed since [markStartTime] as the PDD of the current call summary.
     */
    @Synchronized
    fun recordCallDuration() {
        // Without markStartTime no PDD is recorded. For example, a start at 1000 ms and a call at
        // 3500 ms give a pdd of 2500.
        if (startTime == 0L) return
        callSummaries.lastOrNull()?.pdd = System.currentTimeMillis() - startTime
    }

    /**
     * Sets the role for the current call summary.
     *
     * @param role The call role to be set.
     */
    @Synchronized
    fun setRole(role: CallRole) {
        callSummaries.lastOrNull()?.role = role
    }

    /**
     * sets the incoming to any boolean value
     *
     * [incomingValue] incoming value to set
     */
    fun setIncoming(incomingValue: Boolean?) {
        incoming = incomingValue
    }
}
