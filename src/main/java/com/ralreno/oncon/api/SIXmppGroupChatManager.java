package com.ralreno.oncon.api;

import android.content.Context;
import android.text.TextUtils;

import com.ralreno.oncon.api.core.im.manager.ListenerManager;

/** Makes the group chats, and holds the listeners told of group changes. */
public class SIXmppGroupChatManager {

    private final Context context;

    SIXmppGroupChatManager(Context context) {
        this.context = context;
    }

    /** Null for an empty id. */
    public SIXmppGroupChat createChat(String id) {
        return TextUtils.isEmpty(id) ? null : new SIXmppGroupChat(context, id);
    }

    public void addGroupManagerListener(SIXmppGroupManagerListener l) {
        ListenerManager.getInstance().getmGroupManagerListeners().add(l);
    }

    public void removeGroupManagerListener(SIXmppGroupManagerListener l) {
        ListenerManager.getInstance().getmGroupManagerListeners().remove(l);
    }
}
