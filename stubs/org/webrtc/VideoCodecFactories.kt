// Stand-in for WebRTC's video encoder/decoder factories (media engine, not available here):
// p_2 = hardware decoder factory, q_2 = hardware encoder factory; they encode nothing.
package org.webrtc

interface VideoEncoderFactory

interface VideoDecoderFactory

class p_2(private val sharedContext: s_2.Context?) : VideoDecoderFactory

class q_2(
    private val sharedContext: s_2.Context?,
    private val enableIntelVp8Encoder: Boolean,
    private val enableH264HighProfile: Boolean,
) : VideoEncoderFactory
