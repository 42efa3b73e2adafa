/*
 * Turns incoming JSON into typed protocol messages. A pushed message is matched by its cmd and
 * type joined with a colon against a fixed table, then read with Gson; an unknown key or a body
 * that fails to deserialise gives null. Replies to HTTP requests go through the second parse,
 * which reuses the table when the reply names a command and otherwise reads a login or plain
 * response.
 */
package signal.protocol

import app.call.CallCompletedCommand
import app.call.CallEventCommand
import app.call.CallFinishedCommand
import app.call.CallInfoCommand
import app.call.CallInviteCommand
import app.call.CallMediaStateCommand
import app.call.CallNoAnswerCommand
import app.call.CallSdpCommand
import app.call.CallSignal
import app.call.CallSignalResponse
import app.call.CallStartSignal
import app.call.CallStatusCommand
import app.call.CanceledCallResult
import app.call.IceCandidateSignal
import app.call.IceCandidatesSignal
import app.call.PingCommand
import app.call.SdpSignal
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import commands.InvitationAcceptedCommand
import commands.InvitationCreatedCommand
import commands.InvitationDeclinedCommand
import commands.InvitationRevokedCommand
import commands.RoomDeletedCommand
import events.ParticipantsAddedCommand
import events.ParticipantsRemovedCommand

/**
 * Builds the command class named by a message's "cmd" and "type".
 */
object CommandFactory {
    val gson = Gson()

    /**
     * Keys are "cmd:type"; a message without a type matches an entry ending in a colon, e.g.
     * {"cmd":"sdp"} becomes "sdp:" and so CallSdpCommand, while {"cmd":"sdp","type":"offer"}
     * becomes SdpSignal.
     */
    private val classes: Map<String, Class<out BaseCommand>> = mapOf(
        "error:" to ErrorResponse::class.java,
        "login:" to LoginResponse::class.java,
        "log:" to SdkLogConfig::class.java,
        "signals:" to CallSignalResponse::class.java,
        "call:invite" to CallInviteCommand::class.java,
        "call:event" to CallEventCommand::class.java,
        "call:info" to CallInfoCommand::class.java,
        "call:dial" to CallSignal::class.java,
        "call:start" to CallStartSignal::class.java,
        "call:completed" to CallCompletedCommand::class.java,
        "call:no_answer" to CallNoAnswerCommand::class.java,
        "call:finished" to CallFinishedCommand::class.java,
        "call:ping" to PingCommand::class.java,
        "call_event:cancel" to CanceledCallResult::class.java,
        "call_event:status" to CallStatusCommand::class.java,
        "media:media" to CallMediaStateCommand::class.java,
        "sdp:" to CallSdpCommand::class.java,
        "sdp:offer" to SdpSignal::class.java,
        "ice:" to IceCandidateSignal::class.java,
        "ice:batch" to IceCandidatesSignal::class.java,
        "room:invitation_created" to InvitationCreatedCommand::class.java,
        "room:invitation_accepted" to InvitationAcceptedCommand::class.java,
        "room:invitation_declined" to InvitationDeclinedCommand::class.java,
        "room:invitation_revoked" to InvitationRevokedCommand::class.java,
        "room:deleted" to RoomDeletedCommand::class.java,
        "room:participants_added" to ParticipantsAddedCommand::class.java,
        "room:participants_removed" to ParticipantsRemovedCommand::class.java,
    )

    /**
     * A missing or JSON-null field reads as an empty string, so a message lacking a type still
     * forms a key such as "error:".
     */
    private fun JsonObject.string(key: String): String =
        get(key)?.takeIf { !it.isJsonNull }?.asString ?: ""

    fun parse(json: JsonObject): BaseCommand? {
        val type = classes[json.string("cmd") + ":" + json.string("type")] ?: return null
        return try {
            // Gson errors such as JsonSyntaxException are RuntimeExceptions, so a body that does
            // not fit the chosen class yields null.
            gson.fromJson(json, type)
        } catch (e: RuntimeException) {
            null
        }
    }

    /**
     * A reply naming its command is parsed as that command; any other JSON object is the response
     * to [request]: a login's, or a plain one.
     */
    fun parse(request: RequestCommand, body: String): BaseCommand? {
        return try {
            val json = JsonParser.parseString(body).asJsonObject
            // The request decides the reply class: a LoginRequest's reply is read as LoginResponse
            // so its session token and user are filled, any other as BaseResponse, which keeps
            // cmd, type and req_id.
            val type = if (request is LoginRequest) LoginResponse::class.java else BaseResponse::class.java
            if (json.has("cmd")) parse(json) else gson.fromJson(json, type)
        } catch (e: RuntimeException) {
            null
        }
    }
}
