/*
 * The IM account: the user's name, password and resource, and, shared by every account, the
 * server's address and XMPP domain. Those are settings: the host points them at its server.
 */
package com.ralreno.oncon.api;

public class SIXmppAccout {

    public static String host = "";
    public static int port = 5222;
    public static String domain = "";
    /** The domain of the group chat rooms. */
    public static String conferenceDomain = "";
    public boolean auth;

    public String params;

    private String username;
    private String password;
    private String resouce;

    public void setAccoutInfo(String username, String password, String resouce) {
        this.username = username;
        this.password = password;
        this.resouce = resouce;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getResouce() {
        return resouce;
    }

    /**
     * The name the user goes by in group chats: the account name.
     */
    public String getIMNameInGroup() {
        return username;
    }
}
