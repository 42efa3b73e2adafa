/*
 * A response under the call-event command and status type, with no fields of its own.
 */
package app.call

import signal.protocol.BaseResponse
import signal.protocol.ProtocolCommands

class CallStatusCommand :
    BaseResponse(ProtocolCommands.callEventCommand(), ProtocolCommands.statusType())
