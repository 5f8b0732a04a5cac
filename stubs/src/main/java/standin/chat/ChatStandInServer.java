// Stand-in for a chat-model host (not any provider's code): a local server speaking the
// OpenAI-compatible /chat/completions route and Anthropic's /v1/messages route, so the mod's
// LLM voice can run on this machine without a real model host. It answers from each request
// (the last user message and the system prompt's size and first words) and refuses with
// HTTP 429 once more than a set number of requests have come in.
package standin.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

public final class ChatStandInServer {
    public static final int DEFAULT_PORT = 11434;
    public static final int DEFAULT_LIMIT = 1000;

    private final HttpServer server;
    private final int limit;
    private final AtomicInteger requests = new AtomicInteger();

    private ChatStandInServer(HttpServer server, int limit) {
        this.server = server;
        this.limit = limit;
    }

    /** Usage: ChatStandInServer [port [limit]]; the limit may also come from -Dstandin.chat.limit. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        int limit = args.length > 1 ? Integer.parseInt(args[1]) : Integer.getInteger("standin.chat.limit", DEFAULT_LIMIT);
        ChatStandInServer s = start(port, limit);
        System.out.println("Chat stand-in on http://localhost:" + s.port()
                + " (OpenAI-compatible base URL http://localhost:" + s.port() + "/v1, Anthropic base URL http://localhost:"
                + s.port() + "), HTTP 429 after " + limit + " requests");
    }

    /** Listens on the loopback address; port 0 picks a free one (see {@link #port()}). */
    public static ChatStandInServer start(int port, int limit) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ChatStandInServer s = new ChatStandInServer(http, limit);
        http.createContext("/", s::handle);
        http.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        boolean anthropic = path.endsWith("/v1/messages");
        if (!anthropic && !path.endsWith("/chat/completions")) {
            send(ex, 404, error(false, "not_found_error", "No route " + path));
            return;
        }
        int n = requests.incrementAndGet();
        if (n > limit) {
            send(ex, 429, error(anthropic, anthropic ? "rate_limit_error" : "rate_limit_exceeded",
                    "Rate limit reached: " + limit + " requests"));
            return;
        }
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            send(ex, 200, answer(JsonParser.parseString(body).getAsJsonObject(), anthropic, n));
        } catch (RuntimeException e) {
            send(ex, 400, error(anthropic, "invalid_request_error", "Bad request: " + e));
        }
    }

    private static JsonObject answer(JsonObject req, boolean anthropic, int n) {
        String model = req.has("model") ? req.get("model").getAsString() : "standin";
        // Anthropic sends the system prompt beside the messages, OpenAI-style APIs as a message.
        String system = anthropic ? text(req.get("system")) : "";
        String lastUser = "";
        int inputWords = words(system);
        for (JsonElement m : req.getAsJsonArray("messages")) {
            JsonObject msg = m.getAsJsonObject();
            String content = text(msg.get("content"));
            inputWords += words(content);
            String role = msg.get("role").getAsString();
            if (role.equals("system")) {
                system = content;
            } else if (role.equals("user")) {
                lastUser = content;
            }
        }
        String[] head = system.strip().split("\\s+", 4);
        String reply = "I heard \"" + lastUser + "\". My orders run " + system.length() + " characters and begin \""
                + String.join(" ", Arrays.copyOf(head, Math.min(3, head.length))) + "\".";

        if (anthropic) {
            return obj("id", "msg_standin_" + n, "type", "message", "role", "assistant", "model", model,
                    "content", array(obj("type", "text", "text", reply)), "stop_reason", "end_turn",
                    "stop_sequence", null, "usage", obj("input_tokens", inputWords, "output_tokens", words(reply)));
        }
        return obj("id", "chatcmpl-standin-" + n, "object", "chat.completion",
                "created", System.currentTimeMillis() / 1000, "model", model,
                "choices", array(obj("index", 0, "message", obj("role", "assistant", "content", reply),
                        "finish_reason", "stop")),
                "usage", obj("prompt_tokens", inputWords, "completion_tokens", words(reply),
                        "total_tokens", inputWords + words(reply)));
    }

    /** A string, or the joined text of an array of content blocks; absent is empty. */
    private static String text(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return "";
        }
        if (e.isJsonPrimitive()) {
            return e.getAsString();
        }
        StringBuilder sb = new StringBuilder();
        for (JsonElement block : e.getAsJsonArray()) {
            if (block.isJsonObject() && block.getAsJsonObject().has("text")) {
                sb.append(block.getAsJsonObject().get("text").getAsString());
            }
        }
        return sb.toString();
    }

    private static int words(String s) {
        return s.isBlank() ? 0 : s.strip().split("\\s+").length;
    }

    /** The error body in each API's own shape. */
    private static JsonObject error(boolean anthropic, String type, String message) {
        return anthropic ? obj("type", "error", "error", obj("type", type, "message", message))
                : obj("error", obj("message", message, "type", type, "code", type));
    }

    /** A JSON object from alternating keys and values (strings, numbers, JSON or null). */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement e ? e : v == null ? JsonNull.INSTANCE
                    : v instanceof Number num ? new JsonPrimitive(num) : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    private static JsonArray array(JsonElement e) {
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }

    private static void send(HttpExchange ex, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
