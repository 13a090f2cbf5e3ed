/*
 * The member's conferences, by id: refresh loads them from the backend, and the conference
 * messages (the ext fields "confId", "opt", "subject", "member", "memberState") change them. Each
 * change is told to the ConferenceListeners.
 */
package com.ralreno.oncon.app.conf;

import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.application.MyApplication;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.AccountInfo;
import unnamed.ApiResult;
import unnamed.MessageContent;
import unnamed.ServiceBase;

/**
 * An eager singleton. The conference map is its only state, and the listener list is shared
 * statically.
 */
public class ConferenceUtils {

    private static final ConferenceUtils instance = new ConferenceUtils();
    /**
     * A copy-on-write list, so a listener can register or unregister while others are being
     * notified.
     */
    private static final List<ConferenceListener> listeners = new CopyOnWriteArrayList<ConferenceListener>();
    private final Map<String, ConferenceCall> conferences = new ConcurrentHashMap<String, ConferenceCall>();

    public static ConferenceUtils getInstance() {
        return instance;
    }

    public static void addListener(ConferenceListener l) {
        listeners.add(l);
    }

    public static void removeListener(ConferenceListener l) {
        listeners.remove(l);
    }

    public ConferenceCall getConference(String confId) {
        // A null id returns null, because a ConcurrentHashMap lookup throws on a null key.
        return confId == null ? null : conferences.get(confId);
    }

    /** Loads the member's conferences; force is kept for the callers' form: each call asks the backend. */
    public void refresh(boolean force) {
        ServiceBase service = new ServiceBase(MyApplication.getInstance());
        try {
            JSONObject obj = service.createRequest("1.0", "query_conferences");
            obj.put("account", AccountInfo.getInstance().getAccount());
            ApiResult res = service.request("conference", "query_conferences", "1.0", obj);
            if (!res.isSuccess()) {
                for (ConferenceListener l : listeners) {
                    l.onConferenceError("", res.getMessage());
                }
                return;
            }
            // A reply without "datas" yields an empty list. The map is cleared only after a
            // successful reply, so a failed refresh keeps the conferences already known.
            JSONArray datas = ((JSONObject) res.getData()).optJSONArray("datas");
            List<ConferenceCall> list = new ArrayList<ConferenceCall>();
            // Replaces the map wholesale: conferences known only from messages are dropped, and
            // reloaded conferences start with no members.
            conferences.clear();
            for (int i = 0; datas != null && i < datas.length(); i++) {
                JSONObject o = datas.getJSONObject(i);
                ConferenceCall call = new ConferenceCall();
                call.confId = o.getString("confId");
                call.subject = o.optString("subject");
                call.state = o.optString("state");
                conferences.put(call.confId, call);
                list.add(call);
            }
            for (ConferenceListener l : listeners) {
                l.onConferencesLoaded(list);
            }
        } catch (Exception e) {
            Log.error(e);
        }
    }

    /** Applies one conference message's fields: its opt "create" or "close", or else an update. */
    private void apply(HashMap<String, String> data) {
        // Null data, or data with no confId, changes nothing and tells no one.
        String confId = data == null ? null : data.get("confId");
        if (TextUtils.isEmpty(confId)) {
            return;
        }
        // A missing opt counts as "update". Any opt other than "close", "create" included, is
        // stored as the state, and it creates the conference if it is not yet known.
        String opt = data.get("opt") == null ? "update" : data.get("opt");
        if ("close".equals(opt)) {
            conferences.remove(confId);
            for (ConferenceListener l : listeners) {
                l.onConferenceClosed(confId);
            }
            return;
        }
        ConferenceCall call = conferences.get(confId);
        boolean created = call == null;
        if (created) {
            call = new ConferenceCall();
            call.confId = confId;
            conferences.put(confId, call);
        }
        if (data.get("subject") != null) {
            call.subject = data.get("subject");
        }
        // Example: {confId "c1", opt "accept", member "100", memberState "1"} for an unknown c1
        // creates c1 with state "accept" and adds member 100 with state "1". It then calls
        // onMembersChanged, and after that onConferenceCreated and onConferenceUpdated.
        call.state = opt;
        String number = data.get("member");
        if (!TextUtils.isEmpty(number)) {
            ConferenceMember member = null;
            // There is no break, so the last match wins. A member is added only when none matches,
            // so each number appears once.
            for (ConferenceMember m : call.members) {
                if (number.equals(m.number)) {
                    member = m;
                }
            }
            if (member == null) {
                member = new ConferenceMember();
                member.number = number;
                call.members.add(member);
            }
            // A missing memberState becomes the text "null".
            member.state = String.valueOf(data.get("memberState"));
            for (ConferenceListener l : listeners) {
                l.onMembersChanged(confId, number, call.members);
            }
        }
        // Each listener hears of the creation before the update.
        for (ConferenceListener l : listeners) {
            if (created) {
                l.onConferenceCreated(confId);
            }
            l.onConferenceUpdated(call);
        }
    }

    public void onConfAcceptMessage(SIXmppMessage msg) {
        // The message's textContent is turned into the ext fields by parseExtMsg.
        apply(OnconIMMessage.parseExtMsg(msg.textContent));
    }

    public void onConfLiveMessage(String msgId, HashMap<String, String> data) {
        Log.info("Conference", "live message " + msgId);
        apply(data);
    }

    public void onConf66Message(HashMap<String, String> data) {
        apply(data);
    }

    public void onConf64Message(HashMap<String, String> data) {
        apply(data);
    }

    public void onVideoConfMessage(HashMap<String, String> data) {
        apply(data);
    }

    public void onType71Message(HashMap<String, String> data) {
        apply(data);
    }

    public void onType175Message(String deTextContent) {
        apply(OnconIMMessage.parseExtMsg(deTextContent));
    }

    public void onType178Message(MessageContent content) {
        // A null content or a null message is ignored.
        if (content != null && content.message != null) {
            apply(OnconIMMessage.parseExtMsg(content.message.textContent));
        }
    }
}
