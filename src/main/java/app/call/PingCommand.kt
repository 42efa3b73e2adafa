package app.call

import signal.protocol.BaseCallCommand
import signal.protocol.ProtocolCommands

/**
 * 핑 명령어
 */
class PingCommand : BaseCallCommand(ProtocolCommands.command(), ProtocolCommands.pingType())
