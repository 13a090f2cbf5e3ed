/*
 * The user's groups as the backend lists them: fetched into the local IM store, the group
 * listeners told of each group joined, of each one left and of the new list. A full refresh also
 * fetches every group's members; otherwise a stored group keeps the members it has.
 */
package com.ralreno.oncon.api.core.im.manager;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.SIXmppGroupManagerListener;
import com.ralreno.oncon.api.core.im.core.OnconIMCore;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.app.im.data.GroupChatInfo;
import com.ralreno.oncon.application.MyApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ApiResult;
import unnamed.ServiceBase;

/**
 * A lazily created singleton that reads the user's groups from the backend's "imgroup" service
 * into IMDataDB.
 */
public class GroupManager extends ServiceBase {

    private static final String TYPE = "query_im_groups";
    private static GroupManager instance;

    private GroupManager() {
        super(MyApplication.getInstance());
    }

    public static synchronized GroupManager getInstance() {
        if (instance == null) {
            instance = new GroupManager();
        }
        return instance;
    }

    /** clearFirst: the stored groups the backend no longer lists are dropped and left. */
    public void initGroupInfosFromServer(boolean clearFirst, boolean fullRefresh) throws JSONException {
        // Members are fetched only on a full refresh. If the backend fails, the method returns
        // with the store and listeners untouched.
        List<SIXmppGroupInfo> groups = query(null, fullRefresh);
        if (groups == null) {
            return;
        }
        // Stored groups by id. Each group the backend still lists is removed from this map below,
        // so whatever is left afterwards is a group the backend dropped.
        Map<String, SIXmppGroupInfo> stored = new HashMap<String, SIXmppGroupInfo>();
        for (SIXmppGroupInfo g : IMDataDB.getInstance().group_queryAll()) {
            stored.put(g.groupid, g);
        }
        List<SIXmppGroupManagerListener> listeners = listeners();
        for (SIXmppGroupInfo g : groups) {
            SIXmppGroupInfo old = stored.remove(g.groupid);
            // Without a full refresh the reply has no members, so a group that is already stored
            // keeps its owners and members instead of being saved with empty lists. A new group is
            // saved with whatever the reply held.
            if (!fullRefresh && old != null) {
                g.owners = old.owners;
                g.ownersO = old.ownersO;
                g.members = old.members;
                g.membersO = old.membersO;
            }
            IMDataDB.getInstance().group_insert(g);
            for (SIXmppGroupManagerListener l : listeners) {
                // A group not stored before counts as joined. A group already stored has its name
                // announced again, whether or not it changed.
                if (old == null) {
                    l.joinNewGroup(g);
                } else {
                    l.updGroupName(g.groupid, g.name);
                }
            }
        }
        // Only with clearFirst are the leftover groups deleted and announced as left, with an
        // empty second argument. Otherwise they stay stored.
        for (String gone : clearFirst ? stored.keySet() : new ArrayList<String>()) {
            IMDataDB.getInstance().group_delete(gone);
            for (SIXmppGroupManagerListener l : listeners) {
                l.leaveGroup(gone, "");
            }
        }
        // The time of the last full member refresh is recorded only after every group has been
        // saved.
        if (fullRefresh) {
            OnconIMCore.getInstance().setFreshAllGroupMembersTime(System.currentTimeMillis());
        }
        // Last of all, each listener is told that the whole list has been processed.
        for (SIXmppGroupManagerListener l : listeners) {
            l.queryAllGroups();
        }
    }

    /** Fetches the chatroom's members into the store, and tells the group listeners. */
    public static void chatroom_members_query2(GroupChatInfo group) throws JSONException {
        // Asks for this one group with its members. Only the first group returned is stored, and
        // an empty reply changes nothing.
        List<SIXmppGroupInfo> groups = getInstance().query(group.getGroupId(), true);
        if (groups == null || groups.isEmpty()) {
            return;
        }
        IMDataDB.getInstance().group_insert(groups.get(0));
        for (SIXmppGroupManagerListener l : listeners()) {
            l.queryMember(group.getGroupId());
        }
    }

    /**
     * A copy, so listeners can register or unregister during a notification loop without breaking
     * it.
     */
    private static List<SIXmppGroupManagerListener> listeners() {
        return new ArrayList<SIXmppGroupManagerListener>(ListenerManager.getInstance().getmGroupManagerListeners());
    }

    /** The user's groups (or the one group), with their members if asked; null when the backend fails. */
    private List<SIXmppGroupInfo> query(String groupId, boolean withMembers) throws JSONException {
        JSONObject obj = createRequest("1.0", TYPE);
        obj.put("username", ConnectionManager.getInstance().getUsername());
        // An empty groupid asks for all of the user's groups.
        obj.put("groupid", groupId == null ? "" : groupId);
        obj.put("withMembers", withMembers);
        ApiResult res = request("imgroup", TYPE, "1.0", obj);
        if (!res.isSuccess()) {
            Log.info("GroupManager", "query groups failed: " + res.getMessage());
            return null;
        }
        // A malformed reply throws JSONException up to the caller. This happens before anything is
        // returned, so nothing has been stored yet.
        JSONArray array = ((JSONObject) res.getData()).getJSONArray("groups");
        List<SIXmppGroupInfo> groups = new ArrayList<SIXmppGroupInfo>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            SIXmppGroupInfo g = new SIXmppGroupInfo();
            g.groupid = o.getString("groupid");
            g.name = o.optString("name");
            JSONArray owners = o.optJSONArray("owners");
            JSONArray members = o.optJSONArray("members");
            // Each owner is added to both owners and ownersO, while members go through addMember.
            for (int j = 0; owners != null && j < owners.length(); j++) {
                g.owners.add(owners.getString(j));
                g.ownersO.add(owners.getString(j));
            }
            for (int j = 0; members != null && j < members.length(); j++) {
                g.addMember(members.getString(j));
            }
            groups.add(g);
        }
        return groups;
    }
}
