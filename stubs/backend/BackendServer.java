/*
 * Stand-in for the app's HTTP backend, which is not to be had: one small server on this machine's
 * loopback address and a free port, started by the tests and the start harness, which point
 * AppConstants.serverUrl at url(). It takes the app's requests (a JSON object with type and
 * version, posted to any service path) and answers each from the request and from `state`, what
 * it keeps: a JSON object that the tests and the start harness fill and the requests change. A
 * reply carries status ("0" success), desc and the request's data.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class BackendServer {

    /** releases: {platform: {version, desc}}, the newest release published for each platform. */
    public final JSONObject state;
    private final HttpServer server;

    private BackendServer(JSONObject state) throws IOException {
        this.state = state;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static BackendServer start(JSONObject state) throws IOException {
        return new BackendServer(state);
    }

    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject reply;
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            synchronized (state) {
                reply = answer(request.optString("type"), request);
            }
        } catch (JSONException e) {
            reply = reply("1", "bad request: " + e.getMessage());
        }
        send(exchange, "application/json", reply.toString());
    }

    private JSONObject answer(String type, JSONObject request) throws JSONException {
        switch (type) {
            case "query_newest_version": {
                JSONObject releases = state.optJSONObject("releases");
                JSONObject release = releases == null ? null : releases.optJSONObject(request.optString("platform"));
                JSONObject reply = reply("0", "");
                if (release != null) {
                    reply.put("version", release.optString("version"));
                    reply.put("desc", release.optString("desc"));
                }
                return reply;
            }
            default:
                return reply("1", "unknown request type: " + type);
        }
    }

    private static JSONObject reply(String status, String desc) {
        Map<String, String> reply = new HashMap<>();
        reply.put("status", status);
        reply.put("desc", desc);
        return new JSONObject(reply);
    }

    private static void send(HttpExchange exchange, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
