/*
 * A group as the chat screens keep it: the stored group info, with each member's record (their
 * nickname in the group) and the name the chat list shows.
 */
package com.ralreno.oncon.app.im.data;

import android.text.TextUtils;

import com.ralreno.oncon.api.SIXmppGroupInfo;

import java.util.HashMap;
import java.util.Map;

public class GroupChatInfo extends SIXmppGroupInfo {

    /** One member's record in the group. */
    public static class Member {
        public String memberNickname = "";
    }

    private final Map<String, Member> records = new HashMap<String, Member>();

    public GroupChatInfo() {
    }

    public GroupChatInfo(SIXmppGroupInfo source) {
        groupid = source.groupid;
        name = source.name;
        owners.addAll(source.owners);
        ownersO.addAll(source.ownersO);
        members.addAll(source.members);
        membersO.addAll(source.membersO);
        thdappid = source.thdappid;
        thdroomid = source.thdroomid;
        dep_id = source.dep_id;
        wspace_url = source.wspace_url;
        mspace_url = source.mspace_url;
        wspaceUrl = source.wspaceUrl;
        mspaceUrl = source.mspaceUrl;
        roomtype = source.roomtype;
        biztype = source.biztype;
        bizcode = source.bizcode;
        enterCode = source.enterCode;
        save = source.save;
    }

    public String getGroupId() {
        return groupid;
    }

    public String getGroupName() {
        return name;
    }

    /** The group's name, or its id while it has none. */
    public String getShowName() {
        return TextUtils.isEmpty(name) ? groupid : name;
    }

    public synchronized boolean isOwner(String member) {
        return owners.contains(member);
    }

    public synchronized void addOwner(String member) {
        owners.add(member);
        ownersO.add(member);
    }

    public synchronized void removeOwner(String member) {
        remove(owners, ownersO, member);
    }

    public synchronized void addMemberOnly(String member) {
        members.add(member);
        membersO.add(member);
    }

    public synchronized void removeMemberOnly(String member) {
        remove(members, membersO, member);
    }

    /** Takes the member out of the group, owner or not, with its record. */
    public synchronized void removeMember(String member) {
        remove(owners, ownersO, member);
        remove(members, membersO, member);
        records.remove(member);
    }

    /** The member's record, made on first use. */
    public synchronized Member getMembers(String member) {
        Member record = records.get(member);
        if (record == null) {
            record = new Member();
            records.put(member, record);
        }
        return record;
    }

    private static void remove(java.util.List<String> ids, java.util.List<String> originals, String member) {
        int i = ids.indexOf(member);
        if (i >= 0) {
            ids.remove(i);
            if (i < originals.size()) {
                originals.remove(i);
            }
        }
    }
}
