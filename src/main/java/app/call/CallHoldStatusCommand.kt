package app.call

import mf.c_2
import signal.protocol.BaseResponse

class CallHoldStatusCommand protected constructor() : BaseResponse(null, null) {

    /**
     * holdedBy may be null; isRelayed starts as false.
     */
    @c_2("holded_by")
    val holdedBy: List<String>? = null

    @c_2("is_relayed")
    val isRelayed: Boolean = false
}
