// Stand-in for WebRTC's media tracks (media engine, not available here): no media flows.
package org.webrtc

abstract class MediaStreamTrack internal constructor() {
    /** Returns true, as the engine does once the flag is set. */
    fun setEnabled(enable: Boolean): Boolean = true
}

class AudioTrack internal constructor() : MediaStreamTrack()

class VideoTrack internal constructor() : MediaStreamTrack()
