/*
 * Owns the map of rooms and routes incoming signal commands to them. The lambda from
 * createEventHandler finds the room by the envelope's roomId. A new Room is built and registered
 * only for an InvitationCreatedCommand; any other command for an unknown room is dropped. Every
 * new room gets the same invitation handler, which forwards each invitation to every registered
 * CallListener on the dispatcher. hasActiveRooms answers the WebSocket client's check by asking
 * each room.
 */
package room

import android.content.Context
import api.client.CommandRouterApi
import api.client.WebSocketClient
import app.calls.CallEventHandler
import call.sdk.CallSdk
import call.sdk.Invitation
import log.SdkLogger
import listener.CallListener
import signal.protocol.RoomCallEnvelope
import signal.protocol.SignalCommand
import commands.InvitationCreatedCommand
import java.util.concurrent.ConcurrentHashMap

class RoomManager(private val context: Context, private val commandSender: CommandRouterApi) : WebSocketClient.ActiveRoomsChecker {

    private val rooms: MutableMap<String, RoomEventHandler> = ConcurrentHashMap()
    private val listeners: MutableMap<String, CallListener> = ConcurrentHashMap()

    /**
     * The handler reads the listener map when an invitation arrives, so a listener added after a
     * room was created still hears that room's invitations.
     */
    private val invitationListener = object : CallEventHandler {
        override fun onEvent(invitation: Invitation) {
            listeners.values.forEach {
                CallSdk.runOnDispatcher {
                    SdkLogger.debug("[RoomManager] onInvitationReceived(invitation: $invitation")
                    it.onInvitationReceived(invitation)
                }
            }
        }
    }

    override fun hasActiveRooms(): Boolean {
        return rooms.any { it.value.isActive() }
    }

    fun addListener(identifier: String, listener: CallListener) {
        SdkLogger.debug("[RoomManager] addListener(identifier: $identifier)")
        // Adding with an identifier already in use replaces the earlier listener.
        listeners[identifier] = listener
    }

    fun createEventHandler(): (SignalCommand) -> Unit {

        return { command ->
            SdkLogger.debug("[RoomManager] onEvent(command: ${command.javaClass.simpleName})")
            // Commands that are not a RoomCallEnvelope are ignored.
            when (command) {
                is RoomCallEnvelope -> {
                    val roomId = command.roomId
                    val room = rooms[roomId] ?: createRoom(command)
                    room?.onEvent(command)
                }
            }
        }}

    /**
     * Método privado de fábrica que cria o RoomEventHandler quando
     * chega um convite; outros comandos não criam sala.
     */
    private fun createRoom(command: SignalCommand): RoomEventHandler? {
        return when (command) {
            is InvitationCreatedCommand -> {
                val p = command.process()
                // The room is put into the map inside apply, before it is returned, so the
                // caller's onEvent for this same command reaches a room that is already
                // registered.
                Room(context, commandSender, p).apply {
                    invitationListener = this@RoomManager.invitationListener
                    rooms[roomId] = this
                }
            }
            else -> null
        }
    }
}
