/*
 * Contract for sending signalling requests and commands, updating the session token, fetching
 * stored call commands, and shutting down the router.
 */
package api.client

import call.sdk.CallResult
import signal.protocol.BaseCommand
import signal.protocol.SignalRequest
import callback.PushTokenHandler

interface CommandRouterApi {

    /** @suppress */
    fun sendCommand(command: BaseCommand)

    /** @suppress */
    fun setSessionToken(sessionToken: String)

    /** @suppress */
    fun sendRequest(request: SignalRequest, handler: ((BaseCommand?, CallResult?) -> Unit)?)

    /** @suppress */
    fun retrieveCommands(callIds: List<String>, handler: PushTokenHandler?)

    /** @suppress */
    fun destroy()
}
