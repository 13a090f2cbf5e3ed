/*
 * Stand-in for the app's HTTP backend, which is not to be had: one small server on this machine's
 * loopback address and a free port, started by the tests and the start harness, which point
 * AppConstants.serverUrl at url(). It takes the app's requests (a JSON object with type and
 * version, posted to any service path) and answers each from the request and from `state`, what
 * it keeps: a JSON object that the tests and the start harness fill and the requests change. A
 * reply carries status ("0" success), desc and the request's data. It also serves the identity
 * verification pages it hands out (/verify/<bizId>): the user completes one by its button. It
 * records names and ID numbers and judges none: judging them is a sign-in service's work. It
 * serves the Weex pages in its state too (/weex/<name>), and keeps the files the IM uploads, serving
 * each at the address it gave (/file/<id>/<name>).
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class BackendServer {

    /**
     * releases: {platform: {version, desc}}, the newest release published for each platform;
     * personApps: {appId: {app_name, app_url}}, the person apps; unregistered: [{account, mobile}],
     * the accounts asked to be unregistered; auths: {bizId: {name, idNo, done}}, the verifications;
     * weexPages: {name: page}, the Weex pages;
     * logins: {username: {res, loginTime, ip, dtype, devUUID, devGID, appId, optime}}, each account's
     * latest login; smsTemplates: {templateType: {text, href}}; users: {account: {version, mobile,
     * enter_code, emp_id, name}}; data: {kind: {version, data}}, the configuration data published;
     * polls: {account: [event]}, each event the name of a data kind that changed; dataRows, groupData, conferences: {account: [item]}; heads:
     * {memberId: url}; subscriptions: {account: {pubaccount: subscribed}}; onloc: {kind: data}, the
     * location platform's data; onlocReports: [request], the reports it received; files: {id:
     * {name, data}}, the IM's uploads (data in Base64); nodisturb: {username: {"type_id": {id,
     * chatType, startTime, endTime}}} and chatTop: {username: [chat id]}, the IM chat settings;
     * imGroups: {groupid: {name, owners: [], members: []}}, the IM groups.
     */
    public final JSONObject state;
    private final HttpServer server;

    private BackendServer(JSONObject state) throws IOException {
        this.state = state;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.createContext("/verify/", this::page);
        server.createContext("/weex/", this::weexPage);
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
            case "get_app_rating": {
                // comments: {appId: [{content, grade, isanonymous, mobile, account, app_version,
                // create_date}]}, each app's comments, newest first. The rating sums up those that
                // carry stars (1 to 5).
                JSONArray comments = map("comments").optJSONArray(request.optString("appId"));
                int[] counts = new int[6];
                int total = 0;
                int sum = 0;
                for (int i = 0; comments != null && i < comments.length(); i++) {
                    int grade = comments.getJSONObject(i).optInt("grade");
                    if (grade >= 1 && grade <= 5) {
                        counts[grade]++;
                        total++;
                        sum += grade;
                    }
                }
                return reply("0", "").put("avgGrade", String.format(Locale.ROOT, "%.1f", total == 0 ? 0.0 : (double) sum / total))
                        .put("totalCount", total).put("fiveStarCount", counts[5]).put("fourStarCount", counts[4])
                        .put("threeStarCount", counts[3]).put("twoStarCount", counts[2]).put("oneStarCount", counts[1]);
            }
            case "get_app_comments": {
                // Pages count from 1.
                JSONArray comments = map("comments").optJSONArray(request.optString("appId"));
                int size = request.optInt("pageSize", 10);
                int from = (request.optInt("page", 1) - 1) * size;
                JSONArray page = new JSONArray();
                for (int i = from; comments != null && i < comments.length() && i < from + size; i++) {
                    page.put(comments.get(i));
                }
                return reply("0", "").put("datas", page);
            }
            case "add_app_comment": {
                if (request.optString("content").trim().isEmpty()) {
                    return reply("1", "评论内容不能为空");
                }
                String appId = request.optString("appId");
                JSONArray old = map("comments").optJSONArray(appId);
                JSONArray comments = new JSONArray().put(new JSONObject().put("content", request.optString("content"))
                        .put("grade", request.optInt("grade")).put("isanonymous", request.optInt("isanonymous"))
                        .put("mobile", request.optString("mobile")).put("account", request.optString("account"))
                        .put("app_version", request.optString("appVersion"))
                        .put("create_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
                for (int i = 0; old != null && i < old.length(); i++) {
                    comments.put(old.get(i));
                }
                map("comments").put(appId, comments);
                return reply("0", "");
            }
            case "query_login_state": {
                JSONObject login = map("logins").optJSONObject(request.optString("username"));
                return login == null ? reply("1", "没有登录记录") : copy(login, reply("0", ""));
            }
            case "query_login_dev": {
                // Records the device as the account's latest login and answers the one before it
                // (the device itself on a first login).
                String username = request.optString("username");
                JSONObject device = copy(request, new JSONObject()).put("username", username)
                        .put("optime", now()).put("loginTime", now());
                device.remove("type");
                device.remove("version");
                JSONObject before = map("logins").optJSONObject(username);
                map("logins").put(username, device);
                return copy(before == null ? device : before, reply("0", ""));
            }
            case "query_sms_template": {
                JSONObject template = map("smsTemplates").optJSONObject(request.optString("templateType"));
                if (template == null) {
                    return reply("1", "没有这类短信模板");
                }
                // The link names the inviting member's mobile.
                return reply("0", "").put("text", template.optString("text"))
                        .put("href", template.optString("href") + "?inviter=" + request.optString("mobile"));
            }
            case "sync_user": {
                JSONObject user = map("users").optJSONObject(request.optString("account"));
                if (user == null) {
                    return reply("1", "用户不存在：" + request.optString("account"));
                }
                // The profile goes back only when the app holds another version of it.
                return user.optString("version").equals(request.optString("userVersion"))
                        ? reply("0", "") : reply("0", "").put("user", user);
            }
            case "sync_data": {
                // The kinds asked for whose published version differs from the app's.
                JSONArray kinds = request.optJSONArray("kinds");
                JSONObject versions = request.optJSONObject("versions");
                JSONObject datas = new JSONObject();
                for (int i = 0; kinds != null && i < kinds.length(); i++) {
                    JSONObject item = map("data").optJSONObject(kinds.getString(i));
                    if (item != null && (versions == null || !item.optString("version").equals(versions.optString(kinds.getString(i))))) {
                        datas.put(kinds.getString(i), item);
                    }
                }
                return reply("0", "").put("datas", datas);
            }
            case "poll": {
                // The account's events after the index the app holds, and the index after them.
                JSONArray events = map("polls").optJSONArray(request.optString("account"));
                int index = Math.max(0, request.optInt("index"));
                JSONArray after = new JSONArray();
                for (int i = index; events != null && i < events.length(); i++) {
                    after.put(events.get(i));
                }
                return reply("0", "").put("events", after).put("index", events == null ? index : Math.max(index, events.length()));
            }
            case "fetch_data":
            case "query_group_data":
            case "query_conferences": {
                JSONArray datas = map(type.equals("fetch_data") ? "dataRows" : type.equals("query_group_data") ? "groupData" : "conferences")
                        .optJSONArray(request.optString("account"));
                return reply("0", "").put("datas", datas == null ? new JSONArray() : datas);
            }
            case "query_member_head": {
                String url = map("heads").optString(request.optString("memberId"));
                return url.isEmpty() ? reply("1", "没有头像") : reply("0", "").put("url", url);
            }
            case "sync_subscription": {
                String account = request.optString("account");
                if (!map("subscriptions").has(account)) {
                    map("subscriptions").put(account, new JSONObject());
                }
                map("subscriptions").getJSONObject(account).put(request.optString("pubaccount"), request.optBoolean("subscribe"));
                return reply("0", "");
            }
            case "loc_rule_get":
            case "info_coll_template_get":
            case "customer_validate_get":
            case "cust_template_get":
            case "attendance_rule_get":
            case "product_group_get":
            case "product_template_get":
            case "notice_get":
            case "log_fetch_record_get":
                // The location platform's data of each kind, as published in onloc.
                return map("onloc").has(type) ? reply("0", "").put("data", map("onloc").get(type).toString())
                        : reply("1", "尚未发布：" + type);
            case "loc_report":
            case "mobile_log_post":
            case "mobile_status":
                list("onlocReports").put(copy(request, new JSONObject()));
                return reply("0", "");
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

    /** GET shows the Weex page of the name in the path; a name without a page is not found (404). */
    private void weexPage(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/weex/".length());
        String page;
        synchronized (state) {
            JSONObject pages = state.optJSONObject("weexPages");
            page = pages == null ? null : pages.optString(name, null);
        }
        if (page == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        } else {
            send(exchange, "application/javascript", page);
        }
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

    private static JSONObject copy(JSONObject from, JSONObject to) throws JSONException {
        for (String key : keys(from)) {
            to.put(key, from.get(key));
        }
        return to;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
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
