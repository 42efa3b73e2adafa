/*
 * Reads a media-state message under the media command and media type, exposing its is_enabled
 * value, false by default, read-only as isEnabled.
 */
package app.call

import com.google.gson.annotations.SerializedName
import signal.protocol.BaseCallCommand
import signal.protocol.ProtocolCommands

internal class CallMediaStateCommand : BaseCallCommand(ProtocolCommands.mediaCommand(), ProtocolCommands.mediaType()) {

    @SerializedName("is_enabled")
    private val enabled: Boolean = false

    val isEnabled: Boolean
        get() = enabled
}
