// Stand-in for WebRTC's audio device module interface (audio device, not available here).
package org.webrtc.audio

interface AudioDeviceModule {
    fun release()
}
