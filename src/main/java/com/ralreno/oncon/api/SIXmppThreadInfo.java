/*
 * One chat thread as the local IM store keeps it: the peer or group id, its name, its kind, how
 * many new messages wait in it, whether it holds an @-me message, and its intercom (push-to-talk)
 * members. Type's first constants follow ChatSession.ChatType, whose ordinals index them.
 */
package com.ralreno.oncon.api;

import java.util.ArrayList;

public class SIXmppThreadInfo {

    public enum Type {
        P2P, GROUP, BATCH, CUSTOMER, DEPARTMENT, ALL
    }

    public String username = "";
    public String nickname = "";
    public Type type = Type.P2P;
    public int newmsgcount;
    /** 1: holds an @-me message; 2: cleared. */
    public int atStatus;
    public int intercomCount;
    public ArrayList<String> intercomMembers = new ArrayList<String>();
}
