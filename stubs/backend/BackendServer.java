/*
 * Stand-in for the app's HTTP backend, which is not to be had: one small server on this machine's
 * loopback address and a free port, started by the tests and the start harness, which point
 * AppConstants.serverUrl at url(). It takes the app's requests (a JSON object with type and
 * version, posted to any service path) and answers each from the request and from `state`, what
 * it keeps: a JSON object that the tests and the start harness fill and the requests change. A
 * reply carries status ("0" success), desc and the request's data. It also serves the identity
 * verification pages it hands out (/verify/<bizId>): the user completes one by its button. It
 * records names and ID numbers and judges none: judging them is a sign-in service's work.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BackendServer {

    /**
     * releases: {platform: {version, desc}}, the newest release published for each platform;
     * personApps: {appId: {app_name, app_url}}, the person apps; unregistered: [{account, mobile}],
     * the accounts asked to be unregistered; auths: {bizId: {name, idNo, done}}, the verifications.
     */
    public final JSONObject state;
    private final HttpServer server;

    private BackendServer(JSONObject state) throws IOException {
        this.state = state;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.createContext("/verify/", this::page);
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
            case "query_person_app": {
                String appId = request.optString("appId");
                JSONObject apps = state.optJSONObject("personApps");
                JSONObject app = apps == null ? null : apps.optJSONObject(appId);
                if (app == null) {
                    return reply("1", "应用不存在：" + appId);
                }
                JSONObject data = new JSONObject(app.toString()).put("app_id", appId)
                        .put("enter_code", request.optString("enterCode"));
                return reply("0", "").put("datas", new JSONArray().put(data));
            }
            case "unregister":
                list("unregistered").put(new JSONObject().put("account", request.optString("account"))
                        .put("mobile", request.optString("mobile")));
                return reply("0", "");
            case "query_auth_address": {
                // A name and ID number already verified need no page: their bizId comes back
                // without an address.
                JSONObject auths = map("auths");
                for (String bizId : keys(auths)) {
                    JSONObject auth = auths.getJSONObject(bizId);
                    if (auth.getBoolean("done") && auth.getString("name").equals(request.optString("name"))
                            && auth.getString("idNo").equals(request.optString("idNo"))) {
                        return reply("0", "").put("bizId", bizId).put("url", "");
                    }
                }
                String bizId = UUID.randomUUID().toString();
                auths.put(bizId, new JSONObject().put("name", request.optString("name"))
                        .put("idNo", request.optString("idNo")).put("done", false));
                return reply("0", "").put("bizId", bizId).put("url", url() + "verify/" + bizId);
            }
            case "query_auth_result": {
                JSONObject auth = map("auths").optJSONObject(request.optString("bizId"));
                if (auth == null) {
                    return reply("1", "没有这次认证");
                }
                return auth.getBoolean("done") ? reply("0", "").put("authResult", "1").put("authDesc", "认证已通过")
                        : reply("0", "").put("authResult", "0").put("authDesc", "认证尚未完成");
            }
            case "message_action": {
                // cards: {msgId: card}, the cards of the messages sent, as they stand now; a
                // request action is recorded in cardActions for the card's service, an update only
                // asks for the card
                String msgId = request.optString("msgId");
                JSONObject card = map("cards").optJSONObject(msgId);
                if (card == null) {
                    return reply("1", "没有这条消息：" + msgId);
                }
                JSONObject action = request.optJSONObject("action");
                if (action != null && "request".equals(action.optString("type"))) {
                    list("cardActions").put(new JSONObject().put("msgId", msgId).put("name", action.optString("name")));
                }
                return reply("0", "").put("card", card);
            }
            default:
                return reply("1", "unknown request type: " + type);
        }
    }

    /** GET shows the verification page of the bizId in the path; POST, its button, completes it. */
    private void page(HttpExchange exchange) throws IOException {
        String bizId = exchange.getRequestURI().getPath().substring("/verify/".length());
        String html;
        try {
            synchronized (state) {
                JSONObject auth = map("auths").optJSONObject(bizId);
                if (auth == null) {
                    html = "没有这次认证";
                } else if ("POST".equals(exchange.getRequestMethod())) {
                    auth.put("done", true);
                    html = "认证已完成，请返回应用";
                } else {
                    html = "<p>身份认证：" + auth.optString("name") + "</p><form method=\"post\"><button>完成认证</button></form>";
                }
            }
        } catch (JSONException e) {
            html = e.getMessage();
        }
        send(exchange, "text/html", "<html><body>" + html + "</body></html>");
    }

    private JSONObject map(String name) throws JSONException {
        if (!state.has(name)) {
            state.put(name, new JSONObject());
        }
        return state.getJSONObject(name);
    }

    private JSONArray list(String name) throws JSONException {
        if (!state.has(name)) {
            state.put(name, new JSONArray());
        }
        return state.getJSONArray(name);
    }

    private static Iterable<String> keys(JSONObject object) {
        List<String> keys = new ArrayList<>();
        object.keys().forEachRemaining(keys::add);
        return keys;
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
