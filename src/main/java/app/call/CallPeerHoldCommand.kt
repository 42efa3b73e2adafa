/*
 * Reads a peer hold update from JSON: whether the peer is on hold, who holds the call and whether
 * it is relayed; null command and type go to its base.
 */
package app.call

import com.google.gson.annotations.SerializedName
import signal.protocol.BaseCallCommand

class CallPeerHoldCommand protected constructor() : BaseCallCommand(null, null) {

    @SerializedName("is_peer_on_hold")
    val isPeerOnHold: Boolean = false

    @SerializedName("holded_by")
    val holdedBy: List<String>? = null

    @SerializedName("is_relayed")
    val isRelayed: Boolean = false
}
