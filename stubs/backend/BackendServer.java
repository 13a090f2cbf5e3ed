/*
 * Stand-in for the app's HTTP backend, which is not to be had: one small server on this machine's
 * loopback address and a free port, started by the tests and the start harness, which point
 * AppConstants.serverUrl at url(). It takes the app's requests (a JSON object with type and
 * version, posted to any service path) and answers each from the request and from `state`, what
 * it keeps: a JSON object that the tests and the start harness fill and the requests change. A
 * reply carries status ("0" success), desc and the request's data. It also serves the identity
 * verification pages it hands out (/verify/<bizId>): the user completes one by its button. It
 * records names and ID numbers and judges none: judging them is a sign-in service's work. It keeps
 * the files the IM uploads and serves each at the address it gave (/file/<id>/<name>).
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
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BackendServer {

    /**
     * releases: {platform: {version, desc}}, the newest release published for each platform;
     * personApps: {appId: {app_name, app_url}}, the person apps; unregistered: [{account, mobile}],
     * the accounts asked to be unregistered; auths: {bizId: {name, idNo, done}}, the verifications;
     * files: {id: {name, data}}, the uploads (data in Base64); nodisturb: {username: {"type_id":
     * {id, chatType, startTime, endTime}}} and chatTop: {username: [chat id]}, the IM chat settings;
     * imGroups: {groupid: {name, owners: [], members: []}}, the IM groups.
     */
    public final JSONObject state;
    private final HttpServer server;

    private BackendServer(JSONObject state) throws IOException {
        this.state = state;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.createContext("/verify/", this::page);
        server.createContext("/file/", this::file);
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
            case "upload_file": {
                String id = UUID.randomUUID().toString();
                map("files").put(id, new JSONObject().put("name", request.getString("name")).put("data", request.getString("data")));
                return reply("0", "").put("url", url() + "file/" + id + "/" + request.getString("name"));
            }
            case "query_chat_nodisturb": {
                JSONObject mine = map("nodisturb").optJSONObject(request.optString("username"));
                JSONArray list = new JSONArray();
                for (String key : mine == null ? new ArrayList<String>() : keys(mine)) {
                    if (request.optString("id").isEmpty() || request.optString("id").equals(mine.getJSONObject(key).getString("id"))) {
                        list.put(mine.getJSONObject(key));
                    }
                }
                return reply("0", "").put("list", list);
            }
            case "set_chat_nodisturb": {
                JSONObject mine = map("nodisturb").optJSONObject(request.optString("username"));
                if (mine == null) {
                    mine = new JSONObject();
                    map("nodisturb").put(request.optString("username"), mine);
                }
                String key = request.optString("chatType") + "_" + request.optString("id");
                if ("1".equals(request.optString("nodisturb"))) {
                    mine.put(key, new JSONObject().put("id", request.optString("id")).put("chatType", request.optString("chatType"))
                            .put("startTime", request.optString("startTime")).put("endTime", request.optString("endTime")));
                } else {
                    mine.remove(key);
                }
                return reply("0", "");
            }
            case "query_chat_top": {
                JSONArray mine = map("chatTop").optJSONArray(request.optString("username"));
                return reply("0", "").put("list", mine == null ? new JSONArray() : mine);
            }
            case "set_chat_top": {
                JSONArray mine = map("chatTop").optJSONArray(request.optString("username"));
                JSONArray kept = new JSONArray();
                for (int i = 0; mine != null && i < mine.length(); i++) {
                    if (!mine.getString(i).equals(request.optString("relChatId"))) {
                        kept.put(mine.getString(i));
                    }
                }
                if ("1".equals(request.optString("top"))) {
                    kept.put(request.optString("relChatId"));
                }
                map("chatTop").put(request.optString("username"), kept);
                return reply("0", "");
            }
            case "query_im_groups": {
                // the user's groups (or the one asked for), with their members when asked
                JSONObject groups = map("imGroups");
                JSONArray list = new JSONArray();
                String user = request.optString("username");
                for (String id : keys(groups)) {
                    JSONObject g = groups.getJSONObject(id);
                    boolean in = has(g.optJSONArray("owners"), user) || has(g.optJSONArray("members"), user);
                    if (request.optString("groupid").isEmpty() ? in : id.equals(request.optString("groupid"))) {
                        JSONObject item = new JSONObject().put("groupid", id).put("name", g.optString("name"));
                        if (request.optBoolean("withMembers")) {
                            item.put("owners", g.optJSONArray("owners")).put("members", g.optJSONArray("members"));
                        }
                        list.put(item);
                    }
                }
                return reply("0", "").put("groups", list);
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

    /** GET /file/<id>/<name>: the uploaded file's bytes. */
    private void file(HttpExchange exchange) throws IOException {
        String id = exchange.getRequestURI().getPath().split("/")[2];
        JSONObject file;
        synchronized (state) {
            file = state.optJSONObject("files") == null ? null : state.optJSONObject("files").optJSONObject(id);
        }
        if (file == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = Base64.getDecoder().decode(file.optString("data"));
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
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

    private static boolean has(JSONArray array, String value) {
        for (int i = 0; array != null && i < array.length(); i++) {
            if (value.equals(array.optString(i))) {
                return true;
            }
        }
        return false;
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
