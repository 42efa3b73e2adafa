/*
 * Holds a hold-status response read from JSON: the ids under holded_by and the is_relayed flag; it
 * passes null command and type to its base.
 */
package app.call

import com.google.gson.annotations.SerializedName
import signal.protocol.BaseResponse

class CallHoldStatusCommand protected constructor() : BaseResponse(null, null) {

    @SerializedName("holded_by")
    val holdedBy: List<String>? = null

    @SerializedName("is_relayed")
    val isRelayed: Boolean = false
}
