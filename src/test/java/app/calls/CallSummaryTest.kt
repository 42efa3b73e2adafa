/*
 * Checks how VideoStats and CallSummary combine across merges, and which keys and values
 * CallSummary.toStatsMap then holds.
 */
package app.calls

import app.stats.video.VideoStats
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import stats.StatsValue

class CallSummaryTest {
    private fun videoStats(frameWidth: Long, freezeCount: Long, decodeTime: Double) = VideoStats(
        mapOf(
            "IT01V" to StatsValue("RTCInboundRTPVideoStream", mapOf("totalDecodeTime" to decodeTime)),
            "TR01" to StatsValue("DEPRECATED_RTCMediaStreamTrack_receiver",
                mapOf("kind" to "video", "frameWidth" to frameWidth, "freezeCount" to freezeCount)),
        ),
        null
    )

    @Test
    fun summariesAndVideoStatsMergeIntoStatsMap() {
        val video = videoStats(640, 1, 1.5)
        video.merge(videoStats(1280, 2, 2.5))
        // Merged frame widths average, (640 + 1280) / 2 = 960, while freeze counts add, 1 + 2 = 3,
        // and decode times add, 1.5 + 2.5 = 4.0.
        assertEquals(960L, video.frameWidthReceived)
        assertEquals(3L, video.freezeCount)
        assertEquals(4.0, video.totalDecodeTime!!, 0.0)

        val first = CallSummary().apply { callId = "call-1"; pdd = 120 }
        val second = CallSummary().apply { callId = "call-2" }
        val merged = CallSummary().apply { statsInterval = 5 }
        merged.merge(first)
        merged.merge(second)
        // The later merge overwrites callId, yet pdd 120 from the first survives because the
        // second left it unset.
        assertEquals("call-2", merged.callId)

        val map = merged.toStatsMap()
        assertEquals(120L, map["pdd"])
        // An unset reconnection count comes out as 0, while the video freeze count key is present
        // with a null value.
        assertEquals(0, map["reconnection_count"])
        assertEquals(5, map["stats_interval"])
        assertTrue(map.containsKey("video_freeze_count") && map["video_freeze_count"] == null)
    }
}
