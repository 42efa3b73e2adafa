/*
 * A room reference that also takes server envelopes and reports whether it is active.
 */
package room

import call.sdk.RoomRef
import signal.protocol.RoomCallEnvelope

interface RoomEventHandler : RoomRef {
    fun onEvent(command: RoomCallEnvelope)
    fun isActive(): Boolean
}
