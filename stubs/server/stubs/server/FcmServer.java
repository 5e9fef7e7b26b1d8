package stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * FCM's legacy HTTP send endpoint (stand-in) at the setting {@code fcm_url}, {@code POST /fcm/send} with JSON
 * {@code {"to", "data"}}: keeps each message for its token and answers as FCM does. Handing a message to the
 * device is FCM's part: a run passes the kept message to the app's messaging service.
 */
public class FcmServer implements HttpHandler {

    private final Map<String, List<JsonObject>> messages = new HashMap<>();
    private long lastId;

    /** The messages sent to this token, oldest first. */
    public synchronized List<JsonObject> messagesFor(String token) {
        return new ArrayList<>(messages.getOrDefault(token, new ArrayList<>()));
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        JsonObject message = new JsonParser().parse(new String(exchange.getRequestBody().readAllBytes(),
                StandardCharsets.UTF_8)).getAsJsonObject();
        if (!message.has("to")) {
            NoteServer.send(exchange, 400, "text/plain", "Missing \"to\" field.".getBytes(StandardCharsets.UTF_8));
            return;
        }
        messages.computeIfAbsent(message.get("to").getAsString(), token -> new ArrayList<>()).add(message);
        lastId++;
        String answer = "{\"multicast_id\":" + (7000000000000000000L + lastId) + ",\"success\":1,\"failure\":0,"
                + "\"canonical_ids\":0,\"results\":[{\"message_id\":\"0:" + lastId + "\"}]}";
        NoteServer.send(exchange, 200, "application/json", answer.getBytes(StandardCharsets.UTF_8));
    }
}
