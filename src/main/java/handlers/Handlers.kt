/*
 * Declares the callbacks the SDK reports through: single-method result handlers that each get a
 * nullable value and a nullable CallResult, a listener for incoming calls and invitations, and a
 * listener for events of one call.
 */
package handlers

import call.sdk.CallResult
import calls.DirectCall
import calls.Invitation
import calls.User

fun interface AuthenticateHandler {
    fun onResult(user: User?, e: CallResult?)
}

fun interface DialHandler {
    fun onResult(call: DirectCall?, e: CallResult?)
}

fun interface PushTokenHandler {
    fun onResult(e: CallResult?)
}

interface CallListener {
    fun onRinging(call: DirectCall)
    fun onInvitationReceived(invitation: Invitation)
}

/** Events of one call; override those wanted. */
abstract class DirectCallListener {
    open fun onEstablished(call: DirectCall) {}
    open fun onConnected(call: DirectCall) {}
    open fun onReconnected(call: DirectCall) {}
    open fun onEnded(call: DirectCall) {}
}
