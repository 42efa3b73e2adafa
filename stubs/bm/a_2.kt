// Stand-in for WebRTC's audio device module interface (audio device, not available here).
package bm

interface a_2 {
    fun release()
}
