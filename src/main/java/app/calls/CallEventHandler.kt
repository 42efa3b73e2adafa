package app.calls

import call.sdk.SdkEvent

/**
 * Being a fun interface, a lambda can be passed. Implementations must accept a null event.
 */
fun interface CallEventHandler {
    fun onEvent(event: SdkEvent?)
}
