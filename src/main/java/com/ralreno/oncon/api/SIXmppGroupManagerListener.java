/*
 * Told of changes to the groups the user is in.
 */
package com.ralreno.oncon.api;

public interface SIXmppGroupManagerListener {

    void updGroupName(String groupId, String groupName);
}
