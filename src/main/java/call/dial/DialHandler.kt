package call.dial

import call.sdk.CallError
import calls.DirectCall

/** Hears the end of the dial step: the call once the service took it, or why it failed. */
internal fun interface DialHandler {
    fun onDialResult(call: DirectCall?, e: CallError?)
}
