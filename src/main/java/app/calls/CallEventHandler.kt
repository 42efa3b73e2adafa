package app.calls

import call.sdk.SdkEvent

/**
 * Being a fun interface, a lambda can be passed.
 */
fun interface CallEventHandler {
    fun onEvent(event: SdkEvent)
}
