package signal.protocol;

import com.google.gson.JsonObject;
import java.util.UUID;

/**
 * A call signal sent over the websocket, or over HTTP while it is not connected; the reply echoes
 * its request id.
 */
public abstract class DirectCallRequest extends ApiRequest implements RequestIdentified {
    private final String requestId = UUID.randomUUID().toString();

    public DirectCallRequest(String command, String type) {
        super(command, type);
    }

    public abstract JsonObject buildPayload();

    @Override
    public String getRequestId() {
        return requestId;
    }

    /** A reply (ack) is awaited for it. */
    public boolean isEnabled() {
        return true;
    }

    @Override
    public String getUrl() {
        return "/v1/signals";
    }

    /** The same message is sent over both transports. */
    @Override
    public String getPayload() {
        JsonObject message = buildPayload();
        message.addProperty("cmd", getCommand());
        message.addProperty("type", getType());
        message.addProperty("req_id", requestId);
        return message.toString();
    }
}
