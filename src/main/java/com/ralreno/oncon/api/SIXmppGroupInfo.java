/*
 * One group as the local IM store keeps it: id, name, owners and members (ownersO and membersO
 * run beside them, each entry the original form of the id at the same place), and the group's
 * settings as the server gives them.
 */
package com.ralreno.oncon.api;

import java.util.ArrayList;

public class SIXmppGroupInfo {

    public enum RoleType {
        TYPE_OWNER, TYPE_MEMBER
    }

    public String groupid = "";
    public String name = "";
    public ArrayList<String> owners = new ArrayList<String>();
    public ArrayList<String> ownersO = new ArrayList<String>();
    public ArrayList<String> members = new ArrayList<String>();
    public ArrayList<String> membersO = new ArrayList<String>();
    public String thdappid, thdroomid, dep_id, wspace_url, mspace_url, wspaceUrl, mspaceUrl, roomtype, biztype,
            bizcode, enterCode, save;

    public synchronized void addMember(String member) {
        if (!members.contains(member) && !owners.contains(member)) {
            members.add(member);
            membersO.add(member);
        }
    }

    /** Owners first, then members. */
    public synchronized ArrayList<String> getAllMembers() {
        ArrayList<String> all = new ArrayList<String>(owners);
        all.addAll(members);
        return all;
    }
}
