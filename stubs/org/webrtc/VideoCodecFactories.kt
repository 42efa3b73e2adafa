// Stand-in for WebRTC's video encoder/decoder factories (media engine, not available here): the
// interfaces and the hardware factories; they encode nothing.
package org.webrtc

interface VideoEncoderFactory

interface VideoDecoderFactory

class HardwareVideoDecoderFactory(private val sharedContext: EglBase.Context?) : VideoDecoderFactory

class HardwareVideoEncoderFactory(
    private val sharedContext: EglBase.Context?,
    private val enableIntelVp8Encoder: Boolean,
    private val enableH264HighProfile: Boolean,
) : VideoEncoderFactory
