/*
 * Drives DirectCall's state machine without a network. A CommandRouterApi stub records each
 * request with its reply handler, and the test plays the server by invoking those handlers or
 * passing parsed commands to handleCommand. Requests are identified by command:type keys, so the
 * tests wait for a key to appear and then answer the latest request with it. Events and sent keys
 * are polled to confirm each state change. Each ended call must have sent its end signal and a
 * call_summary. Dial timeouts are shortened to one second and restored afterwards.
 */
package call.direct.state

import api.client.CommandRouterApi
import app.calls2.AudioRouter
import call.sdk.CallResult
import call.sdk.CallSdk
import calls.DialParams
import calls.DirectCall
import calls.User
import com.google.gson.JsonParser
import handlers.DirectCallListener
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import signal.protocol.BaseCommand
import signal.protocol.CommandFactory
import service.await
import signal.protocol.SignalRequest
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** The direct call's state machine against a recording command sender: each branch a call goes through. */
@RunWith(RobolectricTestRunner::class)
class DirectCallStateTest {
    /**
     * Each request paired with its handler, so reply can answer it as a server response would.
     */
    private val sent = CopyOnWriteArrayList<Pair<SignalRequest, ((BaseCommand?, CallResult?) -> Unit)?>>()
    private val events = CopyOnWriteArrayList<String>()
    /**
     * The thread that last sent each request key, used to check that the sending executor does not
     * outlive the call.
     */
    private val senders = ConcurrentHashMap<String, Thread>()
    private val router = object : CommandRouterApi {
        override fun sendCommand(command: BaseCommand) = Unit
        override fun setSessionToken(sessionToken: String) = Unit
        override fun sendRequest(request: SignalRequest, handler: ((BaseCommand?, CallResult?) -> Unit)?) {
            sent.add(request to handler)
            senders[key(request)] = Thread.currentThread()
        }
        override fun retrieveCommands(callIds: List<String>, handler: callback.PushTokenHandler?) = Unit
        override fun destroy() = Unit
    }

    private fun cmd(json: String) = CommandFactory.parse(JsonParser.parseString(json).asJsonObject)!!
    /**
     * A summary request has no type, so its key reads call_summary:null.
     */
    private fun key(r: SignalRequest) = "${r.command}:${r.type}"
    private fun sentKeys() = sent.map { key(it.first) }

    private fun waitFor(what: String, cond: () -> Boolean) =
        await(3000, { "$what; sent ${sentKeys()}, events $events" }) { cond().takeIf { it } }

    /** Replies [json] to the last request sent as [k]. */
    private fun reply(k: String, json: String) {
        // Waits first because requests are sent from another thread; the handler then gets the
        // parsed command and a null error.
        waitFor("sent $k") { sent.any { key(it.first) == k } }
        sent.last { key(it.first) == k }.second!!.invoke(cmd(json), null)
    }

    private fun newCall(): DirectCall {
        val context = org.robolectric.RuntimeEnvironment.getApplication()
        // Every call made here reports its listener events into the shared events list.
        return DirectCall.create(context, router, AudioRouter(context), null, 1, 3).apply {
            addListener(object : DirectCallListener() {
                override fun onEstablished(call: DirectCall) { events += "established" }
                override fun onConnected(call: DirectCall) { events += "connected" }
                override fun onReconnected(call: DirectCall) { events += "reconnected" }
                override fun onEnded(call: DirectCall) { events += "ended" }
            })
        }
    }

    private fun dial(): Pair<DirectCall, Array<Any?>> {
        val result = arrayOfNulls<Any?>(1)
        val call = newCall()
        call.dial(User("alice"), DialParams("bob")) { c, e -> result[0] = e ?: c }
        return call to result
    }

    /**
     * Plays the server's answer to the dial, an invite carrying the new call id, which the caller
     * then holds as callId.
     */
    private fun ack(call: DirectCall, callId: String) =
        reply("call:dial", """{"cmd":"call","type":"invite","call_id":"$callId","caller":{"user_id":"alice"},"callee":{"user_id":"bob"}}""")

    private fun ring(callId: String) = newCall().apply {
        // Feeds a dial push as if the callee had received it, so the new call rings under the
        // given call id.
        onDialPushReceived(cmd("""{"cmd":"call","type":"dial","call_id":"$callId","message_id":"m-$callId","caller":{"user_id":"alice"},"callee":{"user_id":"bob"}}""") as app.call.CallSignal)
    }

    private fun assertEnded(call: DirectCall, endSignal: String) {
        waitFor("ended after $endSignal, summary sent") {
            // The end counts once the call is ended, the listener has heard it, and both the given
            // signal and the summary have been sent.
            call.isEnded() && events.contains("ended") && sentKeys().containsAll(listOf(endSignal, "call_summary:null"))
        }
    }

    @Test
    fun callerDialsIsAcceptedConnectsReconnectsAndEndsOnRemoteEnd() {
        val (call, result) = dial()
        ack(call, "c1")
        waitFor("dial result") { result[0] === call }
        assertEquals("c1", call.callId)
        call.handleCommand(cmd("""{"cmd":"call","type":"info","call_id":"c1"}"""))
        waitFor("offer sent") { sentKeys().contains("sdp:offer") && events.contains("established") }
        val offer = sent.first { key(it.first) == "sdp:offer" }.first.payload
        // Reuses the offer's payload, with type and req_id removed, as the incoming answer.
        val answer = JsonParser.parseString(offer).asJsonObject.apply { remove("type"); remove("req_id") }
        call.handleCommand(cmd(answer.toString()))
        waitFor("connected") { events.contains("connected") }
        // A later ICE connection is a reconnection.
        call.onIceConnectionChange(org.webrtc.PeerConnection.IceConnectionState.CONNECTED)
        waitFor("reconnected") { events.contains("reconnected") }
        call.handleCommand(cmd("""{"cmd":"call","type":"completed","call_id":"c1"}"""))
        // call:dial was sent at the start, so this check in effect requires only the ended state,
        // the event and the summary.
        assertEnded(call, "call:dial")
    }

    @Test
    fun callerEndsInEachState() {
        // Dialing: a cancel.
        dial().let { (call, _) -> ack(call, "c2"); call.end(); assertEnded(call, "call_event:cancel") }
        // Idle, before the dial ack: aborted with 1800100; a late ack cancels the created call.
        events.clear(); sent.clear()
        dial().let { (call, result) ->
            call.end()
            waitFor("aborted") { (result[0] as? CallResult)?.code == 1800100 }
            ack(call, "c3")
            waitFor("late cancel") { sentKeys().contains("call_event:cancel") && call.isEnded() }
        }
        // Dialing past the dial timeout: no-answer.
        events.clear(); sent.clear()
        // With no answer, the dialing call ends with call:no_answer after one second; finally
        // restores 60 for the other tests.
        CallSdk.CallConfig.dialTimeout = 1
        try {
            dial().let { (call, _) -> ack(call, "c4"); assertEnded(call, "call:no_answer") }
        } finally {
            CallSdk.CallConfig.dialTimeout = 60
        }
    }

    @Test
    fun calleeRingsThenDeclinesAcceptsOrTimesOut() {
        // Ringing: end is a decline. Neither the state executor that sends it nor a state timer outlives the call.
        val before = Thread.getAllStackTraces().keys
        ring("c5").let { it.end(); assertEnded(it, "call:decline") }
        // Threads started since before that are timers, or the thread that sent the decline; all
        // must be gone within 3000 ms.
        val left = { Thread.getAllStackTraces().keys.filter { it !in before && (it.name.startsWith("Timer-") || it == senders["call:decline"]) } }
        await(3000, { "threads left: ${left()}" }) { left().isEmpty().takeIf { it } }
        // Accept: accepting, then established on the ack; end sends the end signal.
        events.clear(); sent.clear()
        ring("c6").let { call ->
            call.accept(calls.AcceptParams())
            // The accept goes out as call:info, and an event reply to it moves the call to
            // established.
            reply("call:info", """{"cmd":"call","type":"event","call_id":"c6"}""")
            waitFor("established") { events.contains("established") }
            call.end()
            assertEnded(call, "call:completed")
        }
        // Ringing past the timeout: no-answer.
        events.clear(); sent.clear()
        CallSdk.CallConfig.dialTimeout = 1
        try {
            ring("c7").let { assertEnded(it, "call:no_answer") }
        } finally {
            CallSdk.CallConfig.dialTimeout = 60
        }
    }
}
