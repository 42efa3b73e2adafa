package app.call

import mf.c_2
import signal.protocol.BaseCallCommand
import signal.protocol.ProtocolCommands

internal class CallMediaStateCommand : BaseCallCommand(ProtocolCommands.mediaCommand(), ProtocolCommands.mediaType()) {

    @c_2("is_enabled")
    private val enabled: Boolean = false

    /**
     * Read-only view of enabled, which starts as false.
     */
    val isEnabled: Boolean
        get() = enabled
}
