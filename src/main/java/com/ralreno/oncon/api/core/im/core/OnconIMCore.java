/*
 * The IM core as the app's other parts ask after it: it is initialised once the connection
 * manager exists. It keeps when all groups' members were last fetched, and sends files to a chat
 * of any kind.
 */
package com.ralreno.oncon.api.core.im.core;

import com.ralreno.oncon.api.SIXmppChat;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;
import com.ralreno.oncon.application.MyApplication;

public class OnconIMCore {

    private static final OnconIMCore instance = new OnconIMCore();

    public static OnconIMCore getInstance() {
        return instance;
    }

    /** 0 when never. */
    public long getFreshAllGroupMembersTime() {
        return MyApplication.getInstance().getSharedPreferences("oncon_im", 0).getLong("fresh_all_group_members_time", 0);
    }

    public void setFreshAllGroupMembersTime(long time) {
        MyApplication.getInstance().getSharedPreferences("oncon_im", 0).edit().putLong("fresh_all_group_members_time", time).apply();
    }

    public SIXmppMessage sendFileMessage(String id, String filePath, SIXmppThreadInfo.Type type) {
        return new SIXmppChat(MyApplication.getInstance(), id, type).sendFileMessage(filePath);
    }

    public boolean hasInit() {
        return ConnectionManager.hasInit();
    }
}
