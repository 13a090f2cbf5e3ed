/*
 * The no-disturb and pin settings: kept in the local IM store (find*), set there and, when asked,
 * on the backend first (set*), and fetched from the backend into the store (query*).
 */
package com.ralreno.oncon.api.core.im.manager;

import com.ralreno.oncon.api.ChatNodisturb;
import com.ralreno.oncon.api.ChatTop;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.core.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

import unnamed.ApiResult;
import unnamed.ServiceBase;

/**
 * A lazily created singleton that sends requests to the backend's "imsetting" service and keeps
 * the results in IMDataDB.
 */
public class ChatSettingManager extends ServiceBase {

    private static final String SERVICE_NAME = "imsetting";
    private static ChatSettingManager instance;

    private ChatSettingManager() {
        super(MyApplication.getInstance());
    }

    /**
     * Synchronized so that threads racing on first use still share one instance.
     */
    public static synchronized ChatSettingManager getInstance() {
        if (instance == null) {
            instance = new ChatSettingManager();
        }
        return instance;
    }

    public Map<String, ChatNodisturb> findChatNodisturb() {
        return IMDataDB.getInstance().queryNodisturb();
    }

    public Map<String, ChatTop> findChatTop() {
        return IMDataDB.getInstance().queryChatTop();
    }

    /** Replaces the stored no-disturb settings with the user's on the backend; id narrows them to one chat. */
    public void queryChatNodisturb(String username, String id) {
        // On a request error call returns a result with status "1", so a failed or unreachable
        // backend leaves the stored settings as they were.
        ApiResult res = call("query_chat_nodisturb", new String[]{"username", username, "id", id});
        if (!res.isSuccess()) {
            return;
        }
        try {
            JSONArray list = ((JSONObject) res.getData()).getJSONArray("list");
            // The list is read before anything is cleared, so a reply without "list" changes
            // nothing. Only a query for all chats (empty id) clears the stored no-disturb rows; a
            // one-chat query just saves over its entry. The id must not be null, or this throws
            // and is only logged.
            if (id.isEmpty()) {
                IMDataDB.getInstance().clearSettings("nodisturb");
            }
            for (int i = 0; i < list.length(); i++) {
                JSONObject o = list.getJSONObject(i);
                ChatNodisturb n = new ChatNodisturb();
                n.id = o.getString("id");
                // An unknown chatType makes valueOf throw, which ends the loop: rows saved before
                // it stay, later rows are lost, and for a full query the old rows are already
                // gone.
                n.type = SIXmppThreadInfo.Type.valueOf(o.getString("chatType"));
                n.startTime = o.optString("startTime");
                n.endTime = o.optString("endTime");
                IMDataDB.getInstance().saveNodisturb(n);
            }
        } catch (Exception e) {
            Log.error(e);
        }
    }

    /** Replaces the stored pins with the user's on the backend. */
    public void queryChatTop(String username) {
        ApiResult res = call("query_chat_top", new String[]{"username", username});
        if (!res.isSuccess()) {
            return;
        }
        try {
            JSONArray list = ((JSONObject) res.getData()).getJSONArray("list");
            // Cleared only after "list" has been read, so a malformed reply keeps the old pins.
            IMDataDB.getInstance().clearSettings("chat_top");
            for (int i = 0; i < list.length(); i++) {
                ChatTop t = new ChatTop();
                t.relChatId = list.getString(i);
                IMDataDB.getInstance().saveChatTop(t);
            }
        } catch (Exception e) {
            Log.error(e);
        }
    }

    public ApiResult setChatNodisturb(ChatNodisturb n, boolean syncToServer) {
        // With syncToServer false, nothing is sent and the change is saved locally at once. With
        // true, it is saved only if the backend accepts it, and the backend's result is returned
        // for the caller to show.
        ApiResult res = syncToServer ? call("set_chat_nodisturb", new String[]{"username",
                ConnectionManager.getInstance().getUsername(), "id", n.id, "chatType", n.type.name(),
                "nodisturb", n.isNodisturb() ? "1" : "0", "startTime", n.startTime, "endTime", n.endTime}) : success();
        if (res.isSuccess()) {
            IMDataDB.getInstance().saveNodisturb(n);
        }
        return res;
    }

    public ApiResult setChatTop(ChatTop t, boolean syncToServer) {
        ApiResult res = syncToServer ? call("set_chat_top", new String[]{"username",
                ConnectionManager.getInstance().getUsername(), "relChatId", t.relChatId, "top", t.isTop() ? "1" : "0"}) : success();
        if (res.isSuccess()) {
            IMDataDB.getInstance().saveChatTop(t);
        }
        return res;
    }

    /**
     * The fields are flat name/value pairs: {"username", u, "id", x} puts username=u and id=x. An
     * odd count throws, and that becomes a failed result like any other error.
     */
    private ApiResult call(String type, String[] fields) {
        try {
            JSONObject obj = createRequest("1.0", type);
            for (int i = 0; i < fields.length; i += 2) {
                obj.put(fields[i], fields[i + 1]);
            }
            return request(SERVICE_NAME, type, "1.0", obj);
        } catch (Exception e) {
            Log.error(e);
            // Status "1" is the failure that callers' isSuccess checks reject, just as success()
            // uses "0".
            ApiResult res = new ApiResult();
            res.setStatus("1");
            return res;
        }
    }

    /**
     * A local result with status "0", standing in for the backend's answer when the set methods
     * send nothing.
     */
    private static ApiResult success() {
        ApiResult res = new ApiResult();
        res.setStatus("0");
        return res;
    }
}
