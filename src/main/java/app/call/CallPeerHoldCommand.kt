package app.call

import mf.c_2
import signal.protocol.BaseCallCommand

/**
 * Built with null command and type; holdedBy may be null, and both flags start as false.
 */
class CallPeerHoldCommand protected constructor() : BaseCallCommand(null, null) {

    @c_2("is_peer_on_hold")
    val isPeerOnHold: Boolean = false

    @c_2("holded_by")
    val holdedBy: List<String>? = null

    @c_2("is_relayed")
    val isRelayed: Boolean = false
}
