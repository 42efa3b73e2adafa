/*
 * Tests CallSdk as MainActivity uses it, against an in-process CallService created once for the
 * class. login wraps authenticate's callback into await and returns the user and error as a pair.
 * Before each test, the SDK is initialised with the app id service-test.
 */
package service

import android.os.Build
import app.calls2.PushTokenType
import call.sdk.AuthenticateParams
import call.sdk.CallResult
import call.sdk.CallSdk
import calls.DirectCall
import calls.Invitation
import calls.User
import handlers.CallListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers

/** The call SDK, as MainActivity calls it, against the stand-in call service. */
@RunWith(RobolectricTestRunner::class)
class CallServiceTest {
    companion object {
        val service = CallService().also { System.setProperty("calls.host", it.start(0)) }
    }

    private fun login(userId: String, accessToken: String?): Pair<User?, CallResult?> {
        var result: Pair<User?, CallResult?>? = null
        // The pair is only assigned in the callback, so await polls until the callback has run.
        CallSdk.authenticate(AuthenticateParams(userId).setAccessToken(accessToken)) { user, e -> result = user to e }
        return await { result }
    }

    @Before
    fun init() {
        assertTrue(CallSdk.init(RuntimeEnvironment.getApplication(), "service-test"))
    }

    @Test
    fun loginConnectsAndRegistersPushToken() {
        assertEquals("alice", login("alice", "token-a").first?.userId)
        // Sign-in counts as done once the service has an open socket for this user.
        await { service.sockets["alice"]?.takeIf { it.isNotEmpty() } }
        var registered: Array<CallResult?>? = null
        // The result is wrapped in an array because a successful registration passes null, which
        // await alone would treat as not ready.
        CallSdk.registerPushToken("push-a", PushTokenType.FCM_VOIP, false) { registered = arrayOf(it) }
        assertNull(await { registered }[0])
        assertTrue(service.pushTokens["alice"]!!.containsKey("push-a"))

        // The device changed: the next login sends the cached token with the new device info.
        ReflectionHelpers.setStaticField(Build::class.java, "MODEL", "other model")
        assertNull(login("bob", "token-b").second)
        // Reads the model field from the device info the service stored with push-a under the
        // second user.
        assertEquals("other model", await { service.pushTokens["bob"]?.get("push-a") }["model"].asString)
    }

    @Test
    fun refusedLoginIsReported() {
        // An empty user id and a wrong token are refused with different codes, and no user is
        // returned.
        assertEquals(1800300, login("", "token").second?.code)
        service.users["ron"] = "secret"
        val (user, e) = login("ron", "guess")
        assertNull(user)
        assertEquals(1800303, e?.code)
    }

    @Test
    fun firebaseMessageWithCallCommandIsHandled() {
        login("carol", "token-c")
        var ringing: DirectCall? = null
        CallSdk.addListener("test", object : CallListener {
            override fun onRinging(call: DirectCall) { ringing = call }
            override fun onInvitationReceived(invitation: Invitation) {}
        })
        val command = """{"cmd":"call","type":"dial","call_id":"call-9","message_id":"m-9",
            "caller":{"user_id":"dave"},"callee":{"user_id":"carol"}}"""
        val payload = """{"command":$command,"receiver_type":"user","push_tracking_id":"p-9",
            "session_key":{"key":"k-9","vier_key":"short-9"}}"""
        // The payload goes in under the key shown, and the ringing listener then sees the
        // command's call id.
        assertTrue(CallSdk.handleFirebaseMessageData(mapOf("sendbird_call" to payload)))
        assertEquals("call-9", await { ringing }.getCallId())
        // The delivery acknowledgement is found by push_tracking_id and must carry vier_key back
        // as short_lived_token.
        val ack = await { synchronized(service) { service.deliveries.find { it["push_tracking_id"].asString == "p-9" } } }
        assertEquals("short-9", ack["short_lived_token"].asString)

        // A message without that key is not handled.
        assertFalse(CallSdk.handleFirebaseMessageData(mapOf("message" to "hello")))
    }

    @Test
    fun unknownCallIsNotHeld() {
        assertNull(CallSdk.getCall("no-such-call"))
    }
}
