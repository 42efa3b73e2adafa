/*
 * Holds one call room's client-side state and applies the server commands routed to it. onEvent
 * branches on the envelope type. Room-level commands process themselves. Participant changes are
 * checked against the active flag and an affectedAt timestamp before listeners hear of them.
 * Invitation commands refresh the room from their processed data, reuse or create an Invitation,
 * and notify listeners. Listener callbacks go through CallSdk.runOnDispatcher, and deletion is
 * applied once, under a lock, leaving the room inactive.
 */
package room

import android.content.Context
import api.client.CommandRouterApi
import app.calls.CallEventHandler
import events.InvitationReceivedEvent
import events.ParticipantsAddedCommand
import events.ParticipantsRemovedCommand
import call.sdk.CallSdk
import call.sdk.Invitation
import call.sdk.LocalParticipant
import call.sdk.Participant
import call.sdk.RoomListener
import call.sdk.RoomRef
import call.sdk.RoomState
import commands.InvitationAcceptedCommand
import commands.InvitationCreatedCommand
import commands.InvitationDeclinedCommand
import commands.InvitationRevokedCommand
import commands.RoomCloseCommand
import commands.RoomDeletedCommand
import commands.RoomEnableCommand
import commands.RoomLeaveCommand
import commands.RoomRejoinCommand
import commands.RoomStateCommand
import commands.RoomUpdateCommand
import model.RoomData
import log.SdkLogger
import signal.protocol.RoomCallEnvelope
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Representa uma sala de chamada.
 * Coordena a sinalização para o servidor e os eventos
 * recebidos do servidor.
 */
public class Room(private val context: Context,
                  private val commandSender: CommandRouterApi,
                  roomObject: RoomData) : RoomEventHandler {

    override var roomId: String = roomObject.roomId
        private set

    override var state: RoomState = roomObject.state

    /**
     * Only written on deletion, taking closedAt when that time is positive.
     */
    private var version = 0L

    private var closedReason: String? = null

    private var closedAt = 0L

    /**
     * Each add builds a new map instead of changing this one, so a forEach already running on the
     * dispatcher keeps iterating the map it started with.
     */
    private var listeners: Map<String, RoomListener> = emptyMap()

    /**
     * Newest affectedAt accepted for a participant change; it starts at 0, so the first event with
     * a non-negative time passes.
     */
    private var affectedAt: Long = 0

    private var customItems: Map<String, String>? = null

    /**
     * [CallEventHandler] que é notificado de novos convites. É definido por [RoomManager].
     */
    var invitationListener: CallEventHandler? = null

    /**
     * Keyed by a random UUID rather than by inviter and invitee, so createInvitation has to scan
     * the values to find a match.
     */
    override var invitations: ConcurrentHashMap<String, Invitation> = ConcurrentHashMap()
        private set

    private var active: Boolean = roomObject.isActive

    private var localParticipant: LocalParticipant = roomObject.localParticipant

    override fun isActive(): Boolean {
        return active
    }

    override fun getLocalParticipant(): LocalParticipant {
        return localParticipant
    }

    private fun logTag(): String {
        return "${Room::class.simpleName}, ${this}"
    }

    override fun onEvent(command: RoomCallEnvelope) {
        SdkLogger.debug("[${logTag()}] onEvent(command: ${command.javaClass.simpleName})")
        when (command) {
            is RoomStateCommand -> command.process()
            is RoomLeaveCommand -> command.process()
            is RoomUpdateCommand -> command.process()
            is RoomCloseCommand -> command.process()
            is RoomRejoinCommand -> command.process()
            is RoomEnableCommand -> {
                // Unlike the other room commands, this one's process() result is then handled
                // separately.
                command.process().handle()
            }
            is ParticipantsAddedCommand -> {
                // Participant changes for an inactive room are dropped before customItems or
                // affectedAt are touched.
                if (!isActive()) return
                // A null participant list drops the event as well.
                val p = command.participants?.let { it.toList() } ?: return
                // Stale events are rejected: with a stored affectedAt of 200, an event stamped 150
                // makes updateCustomItems return false and no listener is called.
                if (!updateCustomItems(command.customItems, command.affectedAt)) return
                CallSdk.runOnDispatcher {
                    listeners.values.forEach { it.onParticipantsAdded(p) }
                }
            }
            is ParticipantsRemovedCommand -> {
                if (!isActive()) return
                val p = command.participants?.let { it.toList() } ?: return
                if (!updateCustomItems(command.customItems, command.affectedAt)) return
                CallSdk.runOnDispatcher {
                    listeners.values.forEach { it.onParticipantsRemoved(p) }
                }
            }
            is RoomDeletedCommand -> onRoomDeleted(command.reason, command.closedAt)
            is InvitationCreatedCommand -> {
                // The server is told the invitation arrived before the room is refreshed from the
                // command's data.
                receivedInvitation(command.roomId, command.inviter.id)
                update(command.process())
                // The invitation from this inviter to this invitee is stored once; later events
                // for it get the stored one.
                val i = createInvitation(command.inviter, command.invitee, this)
                // New invitations go only to the handler set by RoomManager; room listeners hear
                // only accept, decline and revoke.
                invitationListener?.onEvent(i)
            }
            is InvitationAcceptedCommand -> {
                update(command.process())
                val i = createInvitation(command.inviter, command.invitee, this)
                CallSdk.runOnDispatcher {
                    listeners.values.forEach { it.onInvitationAccepted(i) }
                }
            }
            is InvitationDeclinedCommand -> {
                update(command.process())
                val i = createInvitation(command.inviter, command.invitee, this)
                CallSdk.runOnDispatcher {
                    listeners.values.forEach { it.onInvitationDeclined(i) }
                }
            }
            is InvitationRevokedCommand -> {
                update(command.process())
                val i = createInvitation(command.inviter, command.invitee, this)
                CallSdk.runOnDispatcher {
                    listeners.values.forEach { it.onInvitationRevoked(i) }
                }
            }
        }
    }

    /**
     * Synchronized so that two deletion events cannot both pass the DELETED check and both apply.
     */
    @Synchronized
    private fun onRoomDeleted(closedReason: String, closedAt: Long) {
        if (state == RoomState.DELETED) {
            SdkLogger.debug("[${logTag()}] onRoomDeleted() room has already been deleted.")
            return
        }
        SdkLogger.debug("[${logTag()}] onRoomDeleted()")
        active = false
        state = RoomState.DELETED
        this.closedReason = closedReason
        this.closedAt = closedAt
        // A closedAt of zero or less leaves version unchanged.
        if (closedAt > 0) version = closedAt
        onLocalParticipantExited()
    }

    private fun onLocalParticipantExited() {
        SdkLogger.debug("[${logTag()}] onLocalParticipantExited() localParticipant: ${getLocalParticipant()}")
    }

    /**
     * Only state, the active flag and the local participant are replaced; roomId, invitations,
     * listeners and customItems stay as they were.
     */
    override fun update(roomObject: RoomData) {
        SdkLogger.debug("[${logTag()}] update() roomId: $roomId")
        state = roomObject.state
        active = roomObject.isActive
        localParticipant = roomObject.localParticipant
    }

    fun addListener(identifier: String, listener: RoomListener) {
        listeners = listeners + (identifier to listener)
    }


    private fun receivedInvitation(roomId: String, inviterId: String) {
        SdkLogger.info("${logTag()}receivedInvitation(inviterId: $inviterId)")
        val event = InvitationReceivedEvent(roomId, inviterId)
        // The request carries the room and inviter ids, and nothing here waits for or reads a
        // reply.
        commandSender.sendRequest(event, null)
    }

    private fun updateCustomItems(customItems: Map<String, String>?, affectedAt: Long): Boolean {
        // Equal times pass, so an event with the same affectedAt replaces the stored items.
        if (this.affectedAt > affectedAt) return false
        // A null map clears the stored items, while a non-null one is copied with toMap.
        this.customItems = customItems?.let { it.toMap() }
        this.affectedAt = affectedAt
        return true
    }

    private fun createInvitation(inviter: Participant, invitee: Participant, room: RoomRef): Invitation {
        // The match is on participant ids only, so new Participant objects for the same pair still
        // return the stored invitation.
        invitations.values.find { it.inviter.id == inviter.id && it.invitee.id == invitee.id }?.let { return it }
        val invitationId = UUID.randomUUID().toString()
        val invitation = Invitation(invitationId, inviter, invitee, room,  commandSender)
        // getOrPut stores the new invitation under its fresh UUID and returns the stored value.
        return invitations.getOrPut(invitationId) { invitation }
    }

    private companion object
}
