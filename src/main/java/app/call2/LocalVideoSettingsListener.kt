package app.call2

import org.webrtc.PeerConnection
import org.webrtc.SessionDescription

/**
 * Hears a PeerConnectionClient: its video switched on or off, its local description once created,
 * and, as the observer of its peer connection, ICE candidates and connection states.
 */
interface LocalVideoSettingsListener : PeerConnection.Observer {
    fun onVideoEnabledChanged()
    fun onLocalDescription(sdp: SessionDescription)
}

/**
 * Base of the call's peer-connection states.
 */
open class PeerEventListener {
    open fun onLocalVideoSettingsChanged() {}
}

object ConnectionMonitor {
    enum class State { CONNECTED, DISCONNECTED }
}
