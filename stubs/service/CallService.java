// Stands in for the call service the call SDK talks to (its HTTP API and websocket), which can't be
// had: a small in-memory service on a localhost port. It keeps users, sessions, push tokens, calls,
// call summaries and room invitations, answers from them, relays call signals between the two
// clients of a call and logs every request to stdout.
// Start: mvn -q compile exec:java -Dexec.args=PORT; then run the app with -Dcalls.host=http://127.0.0.1:PORT
package service;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * MockWebServer hands each request to dispatch. HTTP answers are built while holding this
 * instance's lock, and the websocket open and message handlers take the same lock, so the maps and
 * call states below change under one lock. The fields are public so the state can be read from
 * outside.
 */
public class CallService extends Dispatcher {
  /** Sent with each login: how often (s) a client collects call stats. */
  static final int STATS_INTERVAL = 5;
  /** User id to the access token of its first login. */
  public final Map<String, String> users = new ConcurrentHashMap<>();
  /** Session token to user id. */
  public final Map<String, String> sessions = new ConcurrentHashMap<>();
  /** User id to its push tokens, each with the device info sent with it. */
  public final Map<String, Map<String, JsonObject>> pushTokens = new ConcurrentHashMap<>();
  /** User id to its connected clients' sockets, by client id. */
  public final Map<String, Map<String, WebSocket>> sockets = new ConcurrentHashMap<>();
  /** Messages for a user with no socket open, sent when one opens. */
  final Map<String, List<String>> queued = new ConcurrentHashMap<>();
  /**
   * Call id to call. Calls are never removed; an ended call keeps its "ended: ..." state.
   */
  public final Map<String, Call> calls = new ConcurrentHashMap<>();
  /** "callId/userId" to the summary that user's client posted. */
  public final Map<String, JsonObject> summaries = new ConcurrentHashMap<>();
  /** Push delivery acks, as received. */
  public final List<JsonObject> deliveries = new ArrayList<>();
  /** "roomId/userId" to the invitation's state: sent, then received. */
  public final Map<String, String> invitations = new ConcurrentHashMap<>();
  private final MockWebServer server = new MockWebServer();
  /** Kept so that its level holds: this service logs the requests itself. */
  private static final Logger SERVER_LOG = Logger.getLogger(MockWebServer.class.getName());

  /**
   * The state starts as "dialing", becomes "accepted" on call:info and becomes "ended: " plus the
   * ending signal's type on the first ending signal.
   */
  public static class Call {
    public final String id = UUID.randomUUID().toString(), caller, callee;
    final boolean video;
    public String state = "dialing";

    Call(String caller, String callee, boolean video) {
      this.caller = caller;
      this.callee = callee;
      this.video = video;
    }
  }

  /**
   * A port of 0 (the default with no argument) lets MockWebServer pick a free port. The join never
   * returns, so the process serves until it is killed.
   */
  public static void main(String[] args) throws Exception {
    CallService service = new CallService();
    service.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
    System.out.println("[CallService] listening; app setting: -Dcalls.host=" + service.url());
    Thread.currentThread().join();
  }

  /**
   * The dispatcher is set before start so the first request already reaches dispatch. The server
   * binds the loopback address only.
   */
  public String start(int port) throws IOException {
    SERVER_LOG.setLevel(Level.WARNING);
    server.setDispatcher(this);
    server.start(InetAddress.getByName("127.0.0.1"), port);
    return url();
  }

  public String url() {
    return "http://127.0.0.1:" + server.getPort();
  }

  public void stop() throws IOException {
    server.shutdown();
  }

  private static void log(String line) {
    System.out.println("[CallService] " + line);
  }

  /**
   * A missing key or a JSON null gives "", so callers compare with equals without null checks. For
   * example, a login with no user_id reaches the 1800300 error.
   */
  private static String str(JsonObject json, String key) {
    return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : "";
  }

  /**
   * req_id is added only when non-empty and type only when non-null, so a reply to a request
   * without req_id carries none.
   */
  private static JsonObject message(String cmd, String type, String requestId) {
    JsonObject json = new JsonObject();
    json.addProperty("cmd", cmd);
    if (type != null) json.addProperty("type", type);
    if (requestId != null && !requestId.isEmpty()) json.addProperty("req_id", requestId);
    return json;
  }

  private static JsonObject error(String requestId, int code, String text) {
    JsonObject json = message("error", null, requestId);
    json.addProperty("code", code);
    json.addProperty("message", text);
    return json;
  }

  private static JsonObject user(String userId) {
    JsonObject json = new JsonObject();
    json.addProperty("user_id", userId);
    return json;
  }

  @Override
  public MockResponse dispatch(RecordedRequest request) {
    // The query string is cut off before routing, and the body is read once here for both logging
    // and parsing.
    String path = request.getPath().split("\\?")[0], body = request.getBody().readUtf8();
    log(request.getMethod() + " " + request.getPath() + " " + body);
    // A missing header becomes the text "null", which is never a session token, so userId is null.
    // Clients sending no client id all share the client key "null".
    String userId = sessions.get(String.valueOf(request.getHeader("SBCall-Session-Token")));
    String clientId = String.valueOf(request.getHeader("SBCall-Client-Id"));
    // An upgrade is handled before the body is parsed; without a valid session it gets 401.
    if ("websocket".equalsIgnoreCase(request.getHeader("Upgrade"))) {
      return userId == null ? new MockResponse().setResponseCode(401) : upgrade(userId, clientId);
    }
    // An empty body becomes an empty object, so str finds no keys.
    JsonObject in = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
    JsonObject out;
    synchronized (this) {
      out = answer(request, path, userId, clientId, in);
    }
    // Every HTTP reply has the default 200 status, errors included; clients tell errors apart by
    // cmd "error".
    return new MockResponse().setHeader("Content-Type", "application/json").setBody(out.toString());
  }

  /**
   * Routing uses segment counts and ignores the HTTP method. For example, "/v1/calls/C/summary"
   * splits into "", v1, calls, C, summary (five parts). The push route needs six parts, so the
   * segment after "push" is ignored.
   */
  private JsonObject answer(RecordedRequest request, String path, String userId, String clientId, JsonObject in) {
    String[] p = path.split("/");
    // Login, delivery acks and the test invite route are answered before the session check, so
    // they need no session.
    if (path.equals("/v1/login")) return login(in);
    if (path.equals("/v1/push/delivered")) {
      in.addProperty("short_lived_token", request.getHeader("sbcall-short-lived-token"));
      deliveries.add(in);
      return new JsonObject();
    }
    // The service's own request: POST /test/rooms/{roomId}/invite/{userId}?inviter=ID
    if (p.length == 6 && p[1].equals("test") && p[2].equals("rooms") && p[4].equals("invite")) {
      String inviter = request.getRequestUrl().queryParameter("inviter");
      return invite(p[3], p[5], inviter == null ? "service" : inviter);
    }
    if (userId == null) return error(null, 1800303, "The session token is invalid.");
    if (path.equals("/v1/signals")) {
      JsonObject reply = signal(userId, in);
      // Relayed signals give null from signal, so over HTTP they still get a bare ack echoing cmd
      // and req_id.
      return reply != null ? reply : message(str(in, "cmd"), null, str(in, "req_id"));
    }
    if (p.length == 6 && p[2].equals("users") && p[4].equals("push")) {
      if (!p[3].equals(userId)) return error(null, 1800303, "A user registers only its own push tokens.");
      Map<String, JsonObject> tokens = pushTokens.computeIfAbsent(userId, k -> new ConcurrentHashMap<>());
      // With is_unique the user's other tokens are dropped first, so only this token remains;
      // re-sending a token replaces its device info.
      if (in.has("is_unique") && in.get("is_unique").getAsBoolean()) tokens.clear();
      tokens.put(str(in, "token"), in.getAsJsonObject("device_info"));
      return new JsonObject();
    }
    if (p.length == 5 && p[2].equals("calls") && p[4].equals("summary")) {
      // A repeated summary replaces the earlier one. Nothing checks that the call exists or that
      // this user took part in it.
      summaries.put(p[3] + "/" + userId, in);
      return new JsonObject();
    }
    if (p.length == 5 && p[2].equals("rooms") && p[4].equals("invitation_received")) {
      // replace only changes an existing key, so null means no invitation was sent. A second ack
      // keeps "received" and succeeds.
      if (invitations.replace(p[3] + "/" + userId, "received") == null) {
        return error(null, 1800702, "No invitation to this room was sent to " + userId + ".");
      }
      return new JsonObject();
    }
    return error(null, 1800207, "Unknown request: " + request.getMethod() + " " + path);
  }

  private JsonObject login(JsonObject in) {
    String userId = str(in, "user_id"), accessToken = str(in, "access_token");
    if (userId.isEmpty()) return error(null, 1800300, "user_id is an invalid or empty value.");
    // The first login fixes the user's access token, and later logins must match it. For example,
    // alice logging in with a1 and then with a2 gets 1800303. Each login adds a new session while
    // the old ones stay valid.
    if (!users.computeIfAbsent(userId, k -> accessToken).equals(accessToken)) {
      return error(null, 1800303, "The access token does not match the user " + userId + ".");
    }
    String session = UUID.randomUUID().toString();
    sessions.put(session, userId);
    JsonObject out = message("login", null, null);
    out.addProperty("session_token", session);
    out.add("user", user(userId));
    out.addProperty("stats_interval", STATS_INTERVAL);
    return out;
  }

  /** Sends to every open socket of the user, or keeps it until one opens. */
  private void push(String userId, JsonObject json) {
    // Queued messages are kept per user, not per client. When sockets are open, each of them gets
    // the message.
    String text = json.toString();
    Map<String, WebSocket> open = sockets.getOrDefault(userId, Map.of());
    log("push to " + userId + (open.isEmpty() ? " (queued) " : " ") + text);
    if (open.isEmpty()) queued.computeIfAbsent(userId, k -> new ArrayList<>()).add(text);
    open.values().forEach(socket -> socket.send(text));
  }

  private MockResponse upgrade(String userId, String clientId) {
    return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
      @Override
      public void onOpen(WebSocket socket, Response response) {
        // Registering the socket and flushing the queue under the lock means a push either sees
        // this socket or has queued before the flush. The queue is removed, so only the first
        // socket to open gets the waiting messages.
        synchronized (CallService.this) {
          log("websocket open: " + userId + " client " + clientId);
          sockets.computeIfAbsent(userId, k -> new ConcurrentHashMap<>()).put(clientId, socket);
          List<String> waiting = queued.remove(userId);
          if (waiting != null) waiting.forEach(socket::send);
        }
      }

      @Override
      public void onMessage(WebSocket socket, String text) {
        log("ws " + userId + ": " + text);
        JsonObject reply;
        synchronized (CallService.this) {
          reply = signal(userId, JsonParser.parseString(text).getAsJsonObject());
        }
        // Relayed signals give no reply on the socket, unlike over HTTP.
        if (reply != null) socket.send(reply.toString());
      }

      @Override
      public void onClosing(WebSocket socket, int code, String reason) {
        // The peer's close is answered with normal closure (1000), then the socket is dropped the
        // same way as on failure.
        socket.close(1000, null);
        onFailure(socket, null, null);
      }

      @Override
      public void onFailure(WebSocket socket, Throwable t, Response response) {
        log("websocket closed: " + userId + " client " + clientId);
        // The two-argument remove drops the entry only if this exact socket is still mapped, so a
        // newer socket under the same client id stays. This runs without the lock.
        sockets.getOrDefault(userId, new ConcurrentHashMap<>()).remove(clientId, socket);
      }
    });
  }

  /** A call signal from a client, over the socket or POST /v1/signals; returns its ack, if any. */
  private JsonObject signal(String userId, JsonObject in) {
    String cmd = str(in, "cmd"), type = str(in, "type"), requestId = str(in, "req_id");
    // The answer is always an empty list, because waiting messages are sent when a socket opens.
    if (cmd.equals("signals")) {
      // Nothing is missed: a message for a client without a socket waits until one opens.
      JsonObject out = message("signals", null, requestId);
      out.add("call_signals", new JsonArray());
      return out;
    }
    // The callee needs only to have logged in once, not to be online; if it has no socket, the
    // dial is queued. The callee gets "dial" with a message_id and no req_id, while the caller
    // gets "invite" with its req_id.
    if (cmd.equals("call") && type.equals("dial")) {
      String callee = str(in, "callee_id");
      if (!users.containsKey(callee)) return error(requestId, 1800300, "callee_id is an invalid or empty value.");
      Call call = new Call(userId, callee, in.has("is_video_call") && in.get("is_video_call").getAsBoolean());
      calls.put(call.id, call);
      JsonObject dial = describe(call, message("call", "dial", null));
      dial.addProperty("message_id", UUID.randomUUID().toString());
      push(callee, dial);
      return describe(call, message("call", "invite", requestId));
    }
    // Every other command needs the call_id of a call this user is caller or callee of.
    Call call = calls.get(str(in, "call_id"));
    if (call == null || !(userId.equals(call.caller) || userId.equals(call.callee))) {
      return error(requestId, 1800300, "call_id is an invalid or empty value.");
    }
    String peer = userId.equals(call.caller) ? call.callee : call.caller;
    switch (cmd + ":" + type) {
      // Nothing checks who sends this or what the call's state was.
      case "call:info": // the callee accepts
        call.state = "accepted";
        JsonObject info = message("call", "info", null);
        info.addProperty("call_id", call.id);
        info.add("capabilities", in.has("capabilities") ? in.get("capabilities") : new JsonArray());
        push(peer, info);
        JsonObject ack = message("call", "event", requestId);
        ack.addProperty("call_id", call.id);
        return ack;
      case "call_event:cancel":
      case "call:decline":
      case "call:completed":
      case "call:no_answer":
      case "call:timeout":
        JsonObject ended = new JsonObject();
        ended.addProperty("ended_by", userId);
        // Only the first ending signal notifies the peer. For example, the callee declines: the
        // state becomes "ended: decline" and the caller gets "completed" with ended_by set to the
        // callee. A later cancel from the caller pushes nothing and only returns "finished".
        if (!call.state.startsWith("ended")) {
          call.state = "ended: " + type;
          boolean noAnswer = type.equals("no_answer") || type.equals("timeout");
          // no_answer and timeout reach the peer as no_answer, and every other ending as
          // completed.
          JsonObject end = message("call", noAnswer ? "no_answer" : "completed", null);
          end.addProperty("call_id", call.id);
          end.add("ended_call", ended);
          push(peer, end);
        }
        JsonObject finished = message("call", "finished", requestId);
        finished.addProperty("call_id", call.id);
        finished.add("ended_call", ended);
        return finished;
      default: // SDP, ICE and other call signals go to the peer as they are
        // The copy leaves the incoming object unchanged while req_id is stripped, so the peer sees
        // no request id. The null return means no ack is sent.
        JsonObject relay = in.deepCopy();
        relay.remove("req_id");
        push(peer, relay);
        return null;
    }
  }

  /**
   * Adds the call fields to the given object and returns that same object.
   */
  private static JsonObject describe(Call call, JsonObject json) {
    json.addProperty("call_id", call.id);
    json.add("caller", user(call.caller));
    json.add("callee", user(call.callee));
    json.addProperty("is_video_call", call.video);
    return json;
  }

  /** Pushes a room invitation to a signed-in user; the client's ack marks it received. */
  private JsonObject invite(String roomId, String userId, String inviter) {
    // The invitee must have logged in at least once. Re-inviting sets the state back to "sent",
    // and the HTTP caller gets the same message that was pushed.
    if (!users.containsKey(userId)) return error(null, 1800300, "user_id is an invalid or empty value.");
    JsonObject room = new JsonObject();
    room.addProperty("room_id", roomId);
    JsonObject created = message("room", "invitation_created", null);
    created.addProperty("room_id", roomId);
    created.add("room", room);
    JsonObject from = new JsonObject(), to = new JsonObject();
    from.addProperty("participant_id", inviter);
    to.addProperty("participant_id", userId);
    created.add("inviter", from);
    created.add("invitee", to);
    invitations.put(roomId + "/" + userId, "sent");
    push(userId, created);
    return created;
  }
}
