/*
 * Told of changes to the groups the user is in.
 */
package com.ralreno.oncon.api;

import java.util.ArrayList;

public interface SIXmppGroupManagerListener {

    void leaveGroup(String groupId, String reason);

    /**
     * roleType is TYPE_OWNER or TYPE_MEMBER, the two roles that SIXmppGroupInfo keeps apart in its
     * owners and members lists.
     */
    void updRoleType(String groupId, String member, SIXmppGroupInfo.RoleType roleType);

    void updMemberNickname(String groupId, String member, String memberNickname);

    void updGroupName(String groupId, String groupName);

    void removeMember(String groupId, String member);

    void queryMember(String groupId);

    void queryAllGroups();

    /**
     * Unlike the other calls, this one passes the whole SIXmppGroupInfo instead of just the group
     * id.
     */
    void joinNewGroup(SIXmppGroupInfo group);

    void joinMember(String groupId, ArrayList<String> newMembers);
}
