// Stand-in for WebRTC's SDP observer (media engine, not available here): hears how creating or setting a description went.
package org.webrtc

interface SdpObserver {
    fun onCreateSuccess(sdp: SessionDescription)
    fun onSetSuccess()
    fun onCreateFailure(error: String)
    fun onSetFailure(error: String)
}
