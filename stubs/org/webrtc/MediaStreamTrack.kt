// Stand-in for WebRTC's media tracks (media engine, not available here): a track only keeps its enabled flag.
package org.webrtc

abstract class MediaStreamTrack internal constructor() {
    private var enabled = true

    /** setEnabled: returns true once the flag is set. */
    fun a(enable: Boolean): Boolean {
        enabled = enable
        return true
    }
}

class AudioTrack internal constructor() : MediaStreamTrack()

class VideoTrack internal constructor() : MediaStreamTrack()
