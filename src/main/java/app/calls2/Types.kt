package app.calls2

import android.content.Context
import android.media.AudioManager

typealias Call = calls.DirectCall

enum class PushTokenType { FCM_VOIP }

/** Puts the audio in call mode while a call is established. */
class AudioRouter(context: Context) {
    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager?

    fun start() {
        audioManager?.mode = AudioManager.MODE_IN_COMMUNICATION
    }

    fun stop() {
        audioManager?.mode = AudioManager.MODE_NORMAL
    }
}
