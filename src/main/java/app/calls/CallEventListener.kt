package app.calls

import call.sdk.AudioDevice
import call.sdk.SdkCall

/**
 * For internal use only.
 *
 * Define interface for handling Call events.
 */
internal interface CallEventListener {
    /**
     * On call end request: ends or hangs up every other active call.
     *
     * [call] the call to keep
     * [hangUp] if true, the other calls are hung up instead of ended
     */
    fun onCallEndRequested(call: SdkCall, hangUp: Boolean)

    /**
     * On call ringing
     *
     * [call] the call that is ringing
     */
    fun onCallRinging(call: SdkCall)

    /**
     * On audio device changed
     *
     * [call] the call
     * [currentAudioDevice] new current audio device
     * [availableAudioDevices] current available audio devices
     */
    fun onAudioDeviceChanged(
        call: SdkCall,
        currentAudioDevice: AudioDevice?,
        availableAudioDevices: Set<AudioDevice>
    )
}
