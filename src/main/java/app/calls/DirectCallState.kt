/*
 * Base for DirectCall states that react to peer events, holding their call.
 */
package app.calls

import app.call2.PeerEventListener
import call.sdk.DirectCall

abstract class DirectCallState(private val directCall: DirectCall) : PeerEventListener()
