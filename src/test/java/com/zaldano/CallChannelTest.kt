/*
 * Drives MainActivity's method channel from Kotlin against an in-process CallService, while a
 * second CallMain client signs in as the other party. send returns a reply list that fills later,
 * call waits for its first entry, and heard records each method the app sends toward Dart. Sign-in
 * helpers wait on the service's own records of push tokens or sockets, so a test continues only
 * once the server has seen the client.
 */
package com.zaldano

import app.calls2.CallMain
import call.sdk.AuthenticateParams
import call.sdk.CallSdk
import calls.DialParams
import calls.DirectCall
import calls.Invitation
import handlers.CallListener
import handlers.DirectCallListener
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import service.CallService
import service.await
import java.util.concurrent.CopyOnWriteArrayList

/** Calls through MainActivity's channel, against the stand-in service; the other side is a second SDK client. */
@RunWith(RobolectricTestRunner::class)
class CallChannelTest {
    /**
     * Appended by the Dart listener and cleared between phases; its iterators work on a snapshot,
     * so building a failure text never meets a change made during iteration.
     */
    private val heard = CopyOnWriteArrayList<String>()
    private lateinit var messenger: BinaryMessenger

    @Before
    fun start() {
        // A client another test left under the app's id keeps that test's host; switching the id reconfigures it.
        System.setProperty("calls.host", service.url())
        CallSdk.init(RuntimeEnvironment.getApplication(), "call-channel-test")
        messenger = Robolectric.buildActivity(MainActivity::class.java).setup().get().flutterEngine!!.dartExecutor.binaryMessenger
        messenger.setDartListener { _, call -> heard += call.method }
    }

    /**
     * Polls for up to 8 s; the failure text lists what Dart has heard so far.
     */
    private fun <T> waitFor(what: String, get: () -> T?): T = await(8000, { "$what; Dart heard $heard" }, get)

    /**
     * An error comes back as one "error code message" string, so a refused call is compared as
     * text.
     */
    private fun call(method: String, vararg args: Pair<String, Any>): Any? {
        val reply = send(method, *args)
        return waitFor("reply to $method") { reply.firstOrNull() }
    }

    /**
     * The list may still be empty on return; a result callback adds one entry when the app
     * replies.
     */
    private fun send(method: String, vararg args: Pair<String, Any>): List<Any?> {
        val reply = CopyOnWriteArrayList<Any?>()
        messenger.send(CHANNEL, MethodCall(method, mapOf(*args)), object : MethodChannel.Result {
            override fun success(result: Any?) { reply += result }
            override fun error(code: String?, message: String?, details: Any?) { reply += "error $code $message" }
            override fun notImplemented() { reply += "notImplemented" }
        })
        return reply
    }

    private fun appSignsIn(userId: String) {
        send("sendbirdInit", "userId" to userId, "accessToken" to "t", "pushToken" to "push-$userId")
        // The init reply is ignored; the service holding a push token for the user shows that both
        // sign-in and token registration went through.
        waitFor("$userId signed in") { service.pushTokens[userId] }
    }

    /**
     * The peer runs under its own id "peer", apart from the app's CallSdk; by default it ignores
     * ringing.
     */
    private fun peer(userId: String, onRinging: (DirectCall) -> Unit = {}) = CallMain(RuntimeEnvironment.getApplication(), "peer").apply {
        addEventListener("peer", object : CallListener {
            override fun onRinging(call: DirectCall) = onRinging(call)
            override fun onInvitationReceived(invitation: Invitation) = Unit
        })
        authenticate("peer", AuthenticateParams(userId).setAccessToken("t"), null)
        // takeIf turns an empty socket list into null, so polling continues until at least one
        // socket is open.
        waitFor<Any>("$userId signed in") { service.sockets[userId]?.takeIf { it.isNotEmpty() } }
    }

    @Test
    fun appDialsPeerAcceptsBothConnectAppCancels() {
        peer("erin") { it.accept(calls.AcceptParams()) }
        appSignsIn("dora")
        assertEquals(true, call("sendbirdCall", "callee_id" to "erin"))
        // takeIf { it } turns false into null, which keeps waitFor polling.
        waitFor("connected") { heard.contains("sendbird_call_connected").takeIf { it } }
        assertEquals(listOf("sendbird_call_connected"), heard)
        heard.clear()
        assertEquals(true, call("sendbirdCallCancel"))
        waitFor("end") { heard.contains("sendbird_call_end").takeIf { it } }
        // Once the call has ended, accepting finds no call and replies false.
        assertEquals(false, call("sendbirdCallAccept"))
    }

    @Test
    fun peerDialsAppRingsAcceptsAndHearsTheEnd() {
        appSignsIn("frank")
        var ringing: DirectCall? = null
        // This listener on the app's own CallSdk captures the incoming call, so its id can be
        // looked up through the channel.
        CallSdk.addListener("test", object : CallListener {
            override fun onRinging(call: DirectCall) { ringing = call }
            override fun onInvitationReceived(invitation: Invitation) = Unit
        })
        val events = CopyOnWriteArrayList<String>()
        val dialed = peer("gina").startCall(DialParams("frank"), null)!!
        dialed.addListener(object : DirectCallListener() {
            override fun onConnected(call: DirectCall) { events += "connected" }
        })
        val callId = waitFor("app rings") { ringing?.callId }
        assertEquals(true, call("sendbirdCallAccept"))
        waitFor("connected") { events.firstOrNull() }
        assertEquals(true, call("getSendbirdCall", "call_id" to callId))
        dialed.end()
        waitFor("end") { heard.contains("sendbird_call_end").takeIf { it } }
        assertEquals(false, call("sendbirdCallAccept"))
        // A known call id replies true and an unknown one false.
        assertEquals(false, call("getSendbirdCall", "call_id" to "no-such-call"))
    }

    @Test
    fun initDialAndCancelAlwaysReply() {
        // The first "error" is the helper's prefix and the second is the error code.
        assertEquals("error error User ID is an invalid or empty value.", call("sendbirdInit", "userId" to "", "accessToken" to "t", "pushToken" to "p"))
        assertEquals(true, call("sendbirdInit", "userId" to "hank", "accessToken" to "t", "pushToken" to "p"))
        assertEquals("error error The caller can't dial their own user ID.", call("sendbirdCall", "callee_id" to "hank"))
        // Cancel with no call in progress still replies, with false.
        assertEquals(false, call("sendbirdCallCancel"))
    }

    companion object {
        const val CHANNEL = "deeplink.app.example/channel"
        /**
         * Created and started once, when the companion is first used, and shared by every test in
         * the class.
         */
        val service = CallService().apply { start(0) }
    }
}
