/*
 * Runs complete direct calls between two SDK clients in one process against the CallService
 * started in the companion object. The caller is the CallSdk singleton, which signIn authenticates
 * as alice. The callee is a separate CallMain signed in under the given id. Listener callbacks
 * append side-tagged strings to events. The tests poll that list, the dial result holder and the
 * service's recorded calls and summaries until the expected outcome appears. The last test uses a
 * CommandRouter pointed at an unreachable port to check that an accept that cannot be sent leaves
 * no pending request behind.
 */
package app.calls

import api.client.ApiClient
import api.client.CommandRouter
import api.client.EventDispatcher
import api.client.EventReceiver
import api.client.WebSocketClient
import app.call.CallAcceptCommand
import app.calls2.CallMain
import call.sdk.AuthenticateParams
import call.sdk.CallResult
import call.sdk.CallSdk
import calls.AcceptParams
import calls.DialParams
import calls.DirectCall
import calls.Invitation
import handlers.CallListener
import handlers.DirectCallListener
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers
import service.CallService
import service.await
import java.util.concurrent.CopyOnWriteArrayList

/** Two SDK clients against the stand-in call service: the caller through CallSdk as MainActivity calls it, the callee a second CallMain. */
@RunWith(RobolectricTestRunner::class)
class DirectCallFlowTest {
    /**
     * Written by listener callbacks and read by the polling test thread, so a list that tolerates
     * concurrent access is used.
     */
    private val events = CopyOnWriteArrayList<String>()
    /**
     * The callee's incoming call, set by onRinging; tests reset it to null before a new dial so
     * the next ring can be detected.
     */
    private var ringing: DirectCall? = null

    /**
     * Polls for up to 8000 ms, and on timeout the message includes the events recorded so far.
     */
    private fun waitFor(what: String, cond: () -> Boolean) = await(8000, { "$what; events $events" }) { cond().takeIf { it } }

    private fun listen(side: String, call: DirectCall) = call.addListener(object : DirectCallListener() {
        override fun onEstablished(call: DirectCall) { events += "$side established" }
        override fun onConnected(call: DirectCall) { events += "$side connected" }
        override fun onEnded(call: DirectCall) { events += "$side ended" }
    })

    private fun signIn(userId: String): CallMain {
        CallSdk.init(RuntimeEnvironment.getApplication(), "app")
        CallSdk.authenticate(AuthenticateParams("alice").setAccessToken("a"), null)
        val callee = CallMain(RuntimeEnvironment.getApplication(), "app")
        callee.addEventListener("test", object : CallListener {
            // Records the ring under the callee's user id and attaches the callee listener at
            // once, so all later callee events are tagged.
            override fun onRinging(call: DirectCall) { events += "$userId ringing"; ringing = call; listen("callee", call) }
            override fun onInvitationReceived(invitation: Invitation) = Unit
        })
        callee.authenticate("app", AuthenticateParams(userId).setAccessToken("b"), null)
        // Both sides must have a user before dialing; the caller's user is read from the CallSdk
        // client.
        waitFor("signed in") { callee.user != null && CallSdk.requireClient()!!.user != null }
        return callee
    }

    /** Dials [calleeId] as MainActivity does; returns the call and the dial's outcome. */
    private fun dial(calleeId: String): Pair<DirectCall?, Array<Any?>> {
        val result = arrayOfNulls<Any?>(1)
        // The callback stores the error if there is one, otherwise the call, so tests can compare
        // result[0] with the returned call by identity.
        val call = CallSdk.dial(DialParams(calleeId).setVideoEnabled(false)) { call, e -> result[0] = e ?: call }
        call?.let { listen("caller", it) }
        return call to result
    }

    @Test
    fun callerDialsCalleeAcceptsBothConnectThenCallerEnds() {
        signIn("bob")
        val (selfCall, selfResult) = dial("alice")
        // Dialing alice, the caller's own id, returns no call, and code 1800101 then arrives
        // through the callback.
        assertNull(selfCall)
        waitFor("own id refused") { (selfResult[0] as? CallResult)?.code == 1800101 }

        val (call, result) = dial("bob")
        waitFor("dial accepted, callee rings") { result[0] === call && ringing != null }
        val callId = call!!.callId!!
        assertNotNull(CallSdk.getCall(callId))
        assertEquals(callId, ringing!!.callId)
        ringing!!.accept(AcceptParams())
        waitFor("both connected") { events.containsAll(listOf("caller connected", "callee connected")) }
        call.end()
        // The call counts as finished only when both ended events have fired and the service holds
        // a summary from each side, keyed as callId/userId.
        waitFor("both ended, summary sent") {
            events.containsAll(listOf("caller ended", "callee ended")) &&
                service.summaries.keys.containsAll(listOf("$callId/alice", "$callId/bob"))
        }
        assertEquals("ended: completed", service.calls[callId]!!.state)
    }

    @Test
    fun calleeDeclinesCallerCancelsWhileRingingAndAnUnansweredDialEnds() {
        signIn("carol")
        val (call, result) = dial("carol")
        waitFor("callee rings") { result[0] === call && ringing != null }
        ringing!!.end()
        waitFor("both ended") { events.containsAll(listOf("caller ended", "callee ended")) }
        assertEquals("ended: decline", service.calls[call!!.callId]!!.state)

        events.clear(); ringing = null
        val (canceled, _) = dial("carol")
        waitFor("callee rings") { ringing != null }
        canceled!!.end()
        waitFor("both ended") { events.containsAll(listOf("caller ended", "callee ended")) }
        assertEquals("ended: cancel", service.calls[canceled.callId]!!.state)

        events.clear(); ringing = null
        // CallConfig is shared by every client, so the one-second timeout is put back to 60 in
        // finally.
        CallSdk.CallConfig.dialTimeout = 1
        try {
            val (unanswered, _) = dial("carol")
            waitFor("no answer on both sides") { events.containsAll(listOf("carol ringing", "caller ended", "callee ended")) }
            assertEquals("ended: no_answer", service.calls[unanswered!!.callId]!!.state)
        } finally {
            CallSdk.CallConfig.dialTimeout = 60
        }
    }

    @Test
    fun acceptThatFailsToSendIsNotTimedOutLater() {
        val router = CommandRouter()
        // Nothing answers on port 1 of localhost, so the accept cannot be delivered.
        router.initialize(ApiClient("http://127.0.0.1:1", "c"), WebSocketClient("ws://127.0.0.1:1", "c"),
            EventReceiver(RuntimeEnvironment.getApplication(), EventDispatcher()))
        router.setSessionToken("session")
        val result = arrayOfNulls<CallResult>(1)
        router.sendRequest(CallAcceptCommand("call-1", true, false, emptyList())) { _, e -> result[0] = e }
        // The failed send reports code 1800200, and pendingRequests, read by reflection, must then
        // be empty so no later timeout fires for it.
        assertEquals(1800200, await { result[0] }.code)
        assertTrue(ReflectionHelpers.getField<Map<*, *>>(router, "pendingRequests").isEmpty())
    }

    companion object {
        /**
         * Started once for the class, with its start result set as the calls.host property, and
         * stopped after all tests.
         */
        val service = CallService().also { System.setProperty("calls.host", it.start(0)) }

        @AfterClass @JvmStatic
        fun stop() = service.stop()
    }
}
