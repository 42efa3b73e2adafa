/*
 * Tests room invitations and room events in two ways. One test signs in through CallSdk and asks
 * the in-process CallService over HTTP to invite the user, then waits for the listener and for the
 * service to record the acknowledgement. The others skip the network: feed parses raw JSON
 * commands into RoomManager's event handler and idles the main looper so posted listener calls
 * run, while a recording CommandRouterApi collects the requests the manager sends.
 */
package room

import android.os.Looper
import api.client.CommandRouterApi
import call.sdk.AuthenticateParams
import call.sdk.CallResult
import call.sdk.CallSdk
import call.sdk.Participant
import call.sdk.RoomListener
import callback.PushTokenHandler
import calls.DirectCall
import calls.Invitation
import com.google.gson.JsonParser
import events.InvitationReceivedEvent
import handlers.CallListener
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import service.CallService
import service.await
import signal.protocol.BaseCommand
import signal.protocol.CommandFactory
import signal.protocol.SignalRequest

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class RoomManagerTest {
    companion object {
        /**
         * Runs once, when the companion is first used; the host string that start returns becomes
         * the calls.host property.
         */
        val service = CallService().also { System.setProperty("calls.host", it.start(0)) }
    }

    /**
     * Requests the manager sends; their handler is never invoked, so none of them gets an answer.
     */
    private val sent = mutableListOf<SignalRequest>()
    private val invitations = mutableListOf<Invitation>()
    private val sender = object : CommandRouterApi {
        override fun sendCommand(command: BaseCommand) {}
        override fun setSessionToken(sessionToken: String) {}
        override fun sendRequest(request: SignalRequest, handler: ((BaseCommand?, CallResult?) -> Unit)?) { sent.add(request) }
        override fun retrieveCommands(callIds: List<String>, handler: PushTokenHandler?) {}
        override fun destroy() {}
    }
    /**
     * Each test gets a new manager whose app listener records every invitation it is handed.
     */
    private val manager = RoomManager(RuntimeEnvironment.getApplication(), sender).apply {
        addListener("app", object : CallListener {
            override fun onRinging(call: DirectCall) {}
            override fun onInvitationReceived(invitation: Invitation) { invitations.add(invitation) }
        })
    }
    private val handler = manager.createEventHandler()

    private fun feed(json: String) {
        // parse's result is nullable, and !! makes a null fail the test at once.
        handler(CommandFactory.parse(JsonParser.parseString(json).asJsonObject)!!)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Builds an invitation_<type> command for room r1 from the inviter to "me", with the room's
     * is_active taken from active.
     */
    private fun invite(inviter: String, active: Boolean, type: String = "created") = feed("""{"cmd":"room","type":"invitation_$type","room_id":"r1",
        "inviter":{"participant_id":"$inviter"},"invitee":{"participant_id":"me"},
        "room":{"room_id":"r1","state":"open","is_active":$active,"local_participant":{"participant_id":"me"}}}""")

    @Test
    fun invitationFromServiceReachesListenerAndIsAcked() {
        // The property is JVM-wide and other test classes point it at their own service, so it is
        // reset before init.
        System.setProperty("calls.host", service.url())
        assertTrue(CallSdk.init(RuntimeEnvironment.getApplication(), "room-test"))
        var user: String? = null
        CallSdk.authenticate(AuthenticateParams("dana").setAccessToken("token-d")) { u, _ -> user = u?.userId }
        await { user }
        var received: Invitation? = null
        CallSdk.addListener("room-test", object : CallListener {
            override fun onRinging(call: DirectCall) {}
            override fun onInvitationReceived(invitation: Invitation) { received = invitation }
        })
        // Asks the service's test endpoint to invite the signed-in user into room r9; the body is
        // empty.
        val invite = Request.Builder().url(service.url() + "/test/rooms/r9/invite/dana?inviter=erin")
            .post(RequestBody.create(MediaType.parse("application/json"), "")).build()
        OkHttpClient().newCall(invite).execute().close()
        assertEquals("r9", await { received }.room.roomId)
        assertEquals("erin", received!!.inviter.id)
        // The test expects the service to mark r9/dana as received once the SDK has acknowledged
        // the invitation.
        await { service.invitations["r9/dana"]?.takeIf { it == "received" } }
    }

    @Test
    fun secondInvitationReachesSameRoom() {
        invite("alice", false)
        invite("bob", false)
        assertEquals(listOf("alice", "bob"), invitations.map { it.inviter.id })
        // A second invitation for r1 lands on the same Room object, which then holds both.
        assertSame(invitations[0].room, invitations[1].room)
        assertEquals(2, invitations[1].room.invitations.size)
        // Each invitation produced one InvitationReceivedEvent request, and with is_active false
        // no room counts as active.
        assertEquals(2, sent.filterIsInstance<InvitationReceivedEvent>().size)
        assertEquals(false, manager.hasActiveRooms())
    }

    @Test
    fun roomEventsReachListenerUnlessStaleOrDeleted() {
        val added = mutableListOf<String>()
        val accepted = mutableListOf<Invitation>()
        // Room listeners are added on the concrete Room type, cast from the invitation's room.
        invite("alice", true)
        (invitations.single().room as Room).addListener("l", object : RoomListener {
            override fun onParticipantsAdded(participants: List<Participant>) { participants.mapTo(added) { it.id } }
            override fun onParticipantsRemoved(participants: List<Participant>) {}
            override fun onInvitationAccepted(invitation: Invitation) { accepted += invitation }
            override fun onInvitationDeclined(invitation: Invitation) {}
            override fun onInvitationRevoked(invitation: Invitation) {}
        })
        // Timestamps 100, 90, 100: p0's event is older than the last one applied and is dropped,
        // while p2's equal timestamp still applies.
        for ((id, at) in listOf("p1" to 100, "p0" to 90, "p2" to 100)) {
            feed("""{"cmd":"room","type":"participants_added","room_id":"r1","affected_at":$at,"participants":[{"participant_id":"$id"}]}""")
        }
        assertEquals(listOf("p1", "p2"), added)
        assertEquals("me", invitations.single().room.getLocalParticipant().id)
        assertEquals(true, manager.hasActiveRooms())

        invite("alice", true, "accepted")
        // The accepted event reaches the listener with the same Invitation object, and the room
        // keeps one invitation, not two.
        assertSame(invitations.single(), accepted.single())
        assertEquals(1, invitations.single().room.invitations.size)

        feed("""{"cmd":"room","type":"deleted","room_id":"r1","reason":"closed","closed_at":200}""")
        // After the deletion at 200, a later event is ignored and the room no longer counts as
        // active.
        feed("""{"cmd":"room","type":"participants_added","room_id":"r1","affected_at":300,"participants":[{"participant_id":"p3"}]}""")
        assertEquals(listOf("p1", "p2"), added)
        assertEquals(false, manager.hasActiveRooms())
    }
}
