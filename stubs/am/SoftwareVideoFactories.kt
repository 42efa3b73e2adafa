// Stand-in for WebRTC's software video codec factories (media engine, not available here):
// s_2 = software decoder factory, t_2 = software encoder factory; they code nothing.
package am

import org.webrtc.VideoDecoderFactory
import org.webrtc.VideoEncoderFactory

class s_2 : VideoDecoderFactory

class t_2 : VideoEncoderFactory
