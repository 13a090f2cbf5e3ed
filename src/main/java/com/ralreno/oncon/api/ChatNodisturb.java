/*
 * A no-disturb setting: for one chat (id and type), or for all chats (empty id, Type.ALL) between
 * startTime and endTime ("HH:mm"). Settings are kept in a map under getKey4Map().
 */
package com.ralreno.oncon.api;

public class ChatNodisturb {

    public String id = "";
    public SIXmppThreadInfo.Type type = SIXmppThreadInfo.Type.P2P;
    public boolean nodisturb = true;
    public String startTime = "";
    public String endTime = "";

    public static String genKey4Map(String id, SIXmppThreadInfo.Type type) {
        return type.name() + "_" + id;
    }

    public String getKey4Map() {
        return genKey4Map(id, type);
    }

    public boolean isNodisturb() {
        return nodisturb;
    }
}
